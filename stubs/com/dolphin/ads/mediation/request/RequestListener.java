package com.dolphin.ads.mediation.request;

import com.dolphin.ads.mediation.ad.MediationAdItem;

import java.util.List;

/**
 * Stand-in for the Dolphin ad mediation SDK's request callback, which no registry serves.
 */
public interface RequestListener {

    void onFailed(String err);

    void onSuccess(List<MediationAdItem> responses);
}
