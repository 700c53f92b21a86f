package com.lanvalio.hongjie.utils;

/**
 * Commands for the H004 heated neck support. Every packet, written or notified, is
 * [0] 0x06, [1] type, [2] state, [3] parameter. Types: 0x01 heating (state 2 on / 1 off,
 * parameter the temperature), 0x02 last state, 0x03 set the timer (parameter minutes),
 * 0x04 minutes left, 0x05 timer setting. The device answers the queries with the same type
 * (0x02: state at [2], temperature at [3], battery at [5]; 0x04/0x05: minutes at [3]) and sends
 * its battery as type 0x0f with the level at [2].
 */
public class HotCompressCommand {

    private static final byte HEAD = 0x06;
    private static final byte TYPE_HEATING = 0x01;
    private static final byte TYPE_STATE = 0x02;
    private static final byte TYPE_SET_TIME = 0x03;
    private static final byte TYPE_TIME_LEFT = 0x04;
    private static final byte TYPE_SETTING_TIME = 0x05;
    private static final byte ON = 0x02;
    private static final byte OFF = 0x01;

    /**
     * The class holds no state, so one shared instance serves all callers.
     */
    private static final HotCompressCommand sInstance = new HotCompressCommand();

    public static HotCompressCommand getInstance() {
        return sInstance;
    }

    private HotCompressCommand() {
    }

    /**
     * Heats to the given temperature; 0 switches heating off.
     */
    public byte[] heating(int temperature) {
        // Any value of 0 or below gives state OFF; only positive values turn heating on.
        return packet(TYPE_HEATING, temperature > 0 ? ON : OFF, temperature);
    }

    public byte[] getLastHotCompressState() {
        // Queries send state 0 and parameter 0.
        return packet(TYPE_STATE, (byte) 0, 0);
    }

    public byte[] getLastHotCompressTime() {
        return packet(TYPE_TIME_LEFT, (byte) 0, 0);
    }

    public byte[] getLastHotCompressSettingTime() {
        return packet(TYPE_SETTING_TIME, (byte) 0, 0);
    }

    public byte[] settingHotCompressTime(int minutes) {
        return packet(TYPE_SET_TIME, (byte) 0, minutes);
    }

    private byte[] packet(byte type, byte state, int parameter) {
        // The parameter keeps only its low 8 bits, so 300 minutes would go out as 44.
        return new byte[]{HEAD, type, state, (byte) parameter};
    }
}
