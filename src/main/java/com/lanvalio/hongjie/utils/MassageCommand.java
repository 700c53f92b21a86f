package com.lanvalio.hongjie.utils;

/**
 * Builds the command packet for the massagers (MoLi_WX, H001, H003) and names the heads of the
 * packets they notify. The singleton keeps the whole state (mode, direction, strength); each
 * buildCommandByType changes one part and getData gives the packet to write:
 * [0] COMMAND_HEAD, [1] payload length (3), [2] mode, [3] direction, [4] strength,
 * [5] checksum (low byte of the sum of [0..4]).
 * Notify packets carry their head at [0] and the value at [2], e.g. battery: BATTERY_HEAD, 1, level.
 */
public class MassageCommand {

    /**
     * 0. As the mode it is manual massage, run at the strength sent; as the strength it stops the device.
     */
    public static final byte NC = 0x00;

    /**
     * Head of the notify packet with the battery level at [2].
     */
    public static final byte BATTERY_HEAD = (byte) 0xB1;

    /**
     * Head of the notify packet sent when an auto mode has run its course.
     */
    public static final byte AUTOMASSAGE_HEAD = (byte) 0xB2;

    /**
     * First byte of every command packet; the checksum in getData counts it too.
     */
    private static final byte COMMAND_HEAD = (byte) 0xA5;

    private static final int TYPE_MODE = 101;
    private static final int TYPE_DIRECTION = 102;
    private static final int TYPE_STRENGTH = 104;

    private static final byte DOUBLE = 1;

    /**
     * Start state: manual mode, both sides, strength 0, so a packet written before any change
     * keeps the device stopped.
     */
    private byte mMode = NC;
    private byte mDirection = DOUBLE;
    private byte mStrength = NC;

    private static final MassageCommand sInstance = new MassageCommand();

    public static MassageCommand getInstance() {
        return sInstance;
    }

    private MassageCommand() {
    }

    /**
     * 101: mode (1-5 auto modes, 6 music, 7 skin test); 102: direction (0 left, 1 both, 2 right);
     * 104: strength (1-100). Other types are ignored.
     */
    public synchronized void buildCommandByType(int type, byte value) {
        switch (type) {
            case TYPE_MODE:
                mMode = value;
                break;
            case TYPE_DIRECTION:
                mDirection = value;
                break;
            case TYPE_STRENGTH:
                mStrength = value;
                break;
        }
    }

    /**
     * Back to off. The direction is kept: the manual screen sends it only when the user changes it.
     */
    public synchronized void reset() {
        mMode = NC;
        mStrength = NC;
    }

    /**
     * Synchronized with the setters so a packet never mixes an old and a new value. Each call
     * returns a new array.
     */
    public synchronized byte[] getData() {
        byte[] data = new byte[]{COMMAND_HEAD, 3, mMode, mDirection, mStrength, 0};
        int sum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            sum += data[i];
        }
        // The bytes add as signed values, but the low byte is the same either way: A5, 3, 0, 1, 0
        // gives 0xA9.
        data[data.length - 1] = (byte) sum;
        return data;
    }
}
