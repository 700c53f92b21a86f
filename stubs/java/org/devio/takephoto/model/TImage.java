// Stand-in for TakePhoto (org.devio.takephoto): a taken image, its saved file and its compressed file.
package org.devio.takephoto.model;

public class TImage {
    private final String mOriginalPath;
    private String mCompressPath;

    public TImage(String originalPath) {
        mOriginalPath = originalPath;
    }

    public String getOriginalPath() {
        return mOriginalPath;
    }

    /** Null unless compression was enabled. */
    public String getCompressPath() {
        return mCompressPath;
    }

    public void setCompressPath(String compressPath) {
        mCompressPath = compressPath;
    }

    public boolean isCompressed() {
        return mCompressPath != null;
    }
}
