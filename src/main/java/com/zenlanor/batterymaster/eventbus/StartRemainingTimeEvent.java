/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.zenlanor.batterymaster.eventbus;

public class StartRemainingTimeEvent {
    public StartRemainingTimeEvent(){}
}
