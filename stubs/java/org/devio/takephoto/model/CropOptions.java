// Stand-in for TakePhoto (org.devio.takephoto): the aspect ratio of the crop. Both croppers (own or the
// system's) crop the same way here.
package org.devio.takephoto.model;

public class CropOptions {
    private int mAspectX;
    private int mAspectY;
    private boolean mWithOwnCrop;

    public int getAspectX() {
        return mAspectX;
    }

    public int getAspectY() {
        return mAspectY;
    }

    public boolean isWithOwnCrop() {
        return mWithOwnCrop;
    }

    public static class Builder {
        private final CropOptions mOptions = new CropOptions();

        public Builder setAspectX(int aspectX) {
            mOptions.mAspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            mOptions.mAspectY = aspectY;
            return this;
        }

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            mOptions.mWithOwnCrop = withOwnCrop;
            return this;
        }

        public CropOptions create() {
            return mOptions;
        }
    }
}
