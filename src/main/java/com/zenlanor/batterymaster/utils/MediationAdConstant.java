/*
 * Holds the placement ID used for the charging ad slot.
 */
package com.zenlanor.batterymaster.utils;

public class MediationAdConstant {
    public static final String ID_CHARGING = "8002";
}
