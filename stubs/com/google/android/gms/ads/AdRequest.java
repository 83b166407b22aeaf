package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's ad request; the stand-in SDK fetches nothing, so a
 * request carries no data.
 */
public class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
