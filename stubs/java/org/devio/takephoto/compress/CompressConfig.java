// Stand-in for TakePhoto (org.devio.takephoto): how far results are compressed.
package org.devio.takephoto.compress;

public class CompressConfig {
    private int mMaxSize = 100 * 1024;
    private int mMaxPixel = 1200;

    /** At most this many bytes. */
    public int getMaxSize() {
        return mMaxSize;
    }

    /** The longest side at most this many pixels. */
    public int getMaxPixel() {
        return mMaxPixel;
    }

    public static class Builder {
        private final CompressConfig mConfig = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            mConfig.mMaxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            mConfig.mMaxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return mConfig;
        }
    }
}
