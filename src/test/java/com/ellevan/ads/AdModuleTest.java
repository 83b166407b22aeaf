/*
 * Checks the ad module in Robolectric: the app's startup interstitial, the InterActivity button,
 * and the InterAd and VideoAd listeners. Each test runs the main looper for 100 ms so the posted
 * ad callbacks arrive. It then compares the collected listener events, or the messages logged
 * under the Ads tag.
 */
package com.ellevan.ads;

import android.view.View;
import android.view.ViewGroup;

import com.ellevan.ads.eumes.AdStates;
import com.ellevan.ads.module.InterAd;
import com.ellevan.ads.module.VideoAd;
import com.zenlanor.batterymaster.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AdModuleTest extends AppTestCase {

    private final List<Object> events = new ArrayList<>();

    @Test
    public void appStartAndInterActivityButtonEachLoadAndShowAnInterstitial() {
        // The application's onCreate already asked for an interstitial, so its three log lines are
        // there before any activity starts.
        idle(100);
        assertEquals(Arrays.asList("onAdLoaded", "onAdOpened", "onAdClosed"), adLog());

        InterActivity activity = Robolectric.buildActivity(InterActivity.class).setup().get();
        // The button is the first child of the content frame. Clicking it adds a second load, open
        // and close to the same log.
        View button = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        button.performClick();
        idle(100);
        assertEquals(Arrays.asList("onAdLoaded", "onAdOpened", "onAdClosed", "onAdLoaded", "onAdOpened", "onAdClosed"), adLog());
    }

    @Test
    public void interAdListenerGetsLoadedOpenedAndClosed() {
        InterAd ad = new InterAd(app());
        ad.setAdStateListener(events::add);
        ad.build();
        idle(100);
        assertEquals(Arrays.asList(AdStates.LOADED, AdStates.OPENED, AdStates.CLOSED), events);
    }

    @Test
    public void videoAdPassesItsStatesAndRewardOnAndALoadErrorToItsOwnListener() {
        VideoAd ad = new VideoAd(app());
        ad.setOnAdStateListener(events::add);
        ad.setVideoInfosListener(reward -> events.add(reward.getAmount() + " " + reward.getType()));
        ad.setVideoErrorListner(code -> events.add("error " + code));
        ad.build("app-id", "video-unit");
        idle(100);
        assertEquals(Arrays.asList(AdStates.LOADED, AdStates.OPENED, AdStates.STARTED, "1 coins", AdStates.CLOSED), events);

        events.clear();
        // With an empty unit id only the error listener fires, with code 1. The list was cleared
        // first, so nothing else is left from the first build.
        ad.build("app-id", "");
        idle(100);
        assertEquals(Arrays.<Object>asList("error 1"), events);
    }

    private static List<String> adLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
