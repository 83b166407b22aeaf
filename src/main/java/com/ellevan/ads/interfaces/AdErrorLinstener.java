package com.ellevan.ads.interfaces;

/**
 * Ad interaction error listening
 */
public interface AdErrorLinstener {

    /**
     * Ad loading failed
     * @param errorCode
     */
    void onLoadError(int errorCode);

}
