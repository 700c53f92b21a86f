// Stand-in for TakePhoto (org.devio.takephoto): the result of a take.
package org.devio.takephoto.model;

public class TResult {
    private final TImage mImage;

    public TResult(TImage image) {
        mImage = image;
    }

    public TImage getImage() {
        return mImage;
    }
}
