package com.lanvalio.hongjie.event;

/**
 * A notify packet from the device that is neither battery nor auto-massage: the skin test reply
 * ([0] 0xCE result with moisture at [2] and oil at [4], or 0xCA no skin contact).
 */
public class SkinDetectionDataEvent {
    private byte[] skinData;

    /**
     * The array is kept as given, not copied. Check its length and [0] before reading [2] and [4].
     */
    public SkinDetectionDataEvent(byte[] skinData) {
        this.skinData = skinData;
    }

    public byte[] getSkinData() {
        return skinData;
    }
}
