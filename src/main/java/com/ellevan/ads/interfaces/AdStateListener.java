package com.ellevan.ads.interfaces;

import com.ellevan.ads.eumes.AdStates;

/**
 * Ad interaction status listening
 */
public interface AdStateListener {


    /**
     * Both ad types send LOADED, OPENED and CLOSED, but only VideoAd sends STARTED.
     */
    void OnStateChange(AdStates states);

}
