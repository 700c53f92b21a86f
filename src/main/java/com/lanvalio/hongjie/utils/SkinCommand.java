package com.lanvalio.hongjie.utils;

/**
 * Commands for the H003 skin tester.
 */
public class SkinCommand {

    /**
     * The "0C" command: the H003 opens the notify of its slave; it then answers with a battery
     * packet (MassageCommand.BATTERY_HEAD).
     */
    public static final byte[] OPEN_SLAVE_NOTIFY = new byte[]{0x0C, 0x01};
}
