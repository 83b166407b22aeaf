package com.dolphin.ads.mediation.ad;

/**
 * Stand-in for the Dolphin ad mediation SDK's ad item, which no registry serves. The app only
 * holds it, so it has no members.
 */
public class MediationAdItem {
}
