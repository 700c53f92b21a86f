// Stand-in for TakePhoto (org.devio.takephoto): pick or capture a photo, cropped and optionally compressed;
// the result goes to a TakeResultListener.
package org.devio.takephoto.app;

import android.net.Uri;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;

public interface TakePhoto {
    /** Picks an image from the gallery, crops it and saves it at outPutUri (a file Uri). */
    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    /** Takes a photo with the camera, crops it and saves it at outPutUri (a file Uri). */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /** From now on results are also compressed; the compressed file is TImage.getCompressPath(). */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
