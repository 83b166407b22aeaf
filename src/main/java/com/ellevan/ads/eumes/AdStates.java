package com.ellevan.ads.eumes;

/**
 * Ad status code
 */
public enum  AdStates {

    /**
     * Advertising loaded successfully
     */
    LOADED,

    /**
     * Advertisements Open
     */
    OPENED,

    /**
     * Advertisement closed
     */
    CLOSED,

    /**
     * Advertising started
     */
    STARTED
}
