package com.lanvalio.hongjie.event;

/**
 * A massage mode is starting, so the other running mode stops.
 */
public class MassageModeSwitchEvent {
}
