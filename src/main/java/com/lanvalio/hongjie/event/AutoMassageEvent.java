package com.lanvalio.hongjie.event;

/**
 * The device finished one auto-massage mode (an AUTOMASSAGE_HEAD notify); the next mode is sent.
 */
public class AutoMassageEvent {
}
