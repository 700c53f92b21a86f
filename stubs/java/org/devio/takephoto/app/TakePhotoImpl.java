// Stand-in for TakePhoto (org.devio.takephoto): there is no gallery or camera here, so picking and capturing
// both take the image file named by the system property "takephoto.image" (takeCancel when it is unset). It is
// cropped to the asked aspect ratio and saved at the output Uri, then compressed if enabled (longest side at
// most maxPixel, JPEG quality lowered until the file is at most maxSize bytes) into the cache folder. The
// result comes on the main thread after the call returns, as it would after the picker activity.
package org.devio.takephoto.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class TakePhotoImpl implements TakePhoto {
    public static final String IMAGE_PROPERTY = "takephoto.image";
    private final Fragment mFragment;
    private final TakeResultListener mListener;
    private CompressConfig mCompressConfig;

    /**
     * Needs nothing forwarded from the fragment, unlike the library's TakePhotoImpl, which gets
     * its result through the onActivityResult that the fragment passes on to it.
     */
    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        mFragment = fragment;
        mListener = listener;
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        take(outPutUri, options);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        take(outPutUri, options);
    }

    /**
     * showCompressDialog is ignored here; the library shows a progress dialog while it compresses
     * when this is true.
     */
    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        mCompressConfig = config;
    }

    private void take(final Uri outPutUri, final CropOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(outPutUri, options);
            }
        });
    }

    private void deliver(Uri outPutUri, CropOptions options) {
        String source = System.getProperty(IMAGE_PROPERTY);
        if (source == null || source.isEmpty()) {
            mListener.takeCancel();
            return;
        }
        TImage image = new TImage(outPutUri.getPath());
        TResult result = new TResult(image);
        try {
            Bitmap bitmap = decode(new File(source));
            bitmap = crop(bitmap, options);
            save(bitmap, 100, new File(outPutUri.getPath()));
            if (mCompressConfig != null) {
                image.setCompressPath(compress(bitmap).getPath());
            }
        } catch (IOException e) {
            mListener.takeFail(result, e.getMessage());
            return;
        }
        mListener.takeSuccess(result);
    }

    private static Bitmap decode(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("cannot read the image " + file);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    /** The largest centred part with the options' aspect ratio. */
    private static Bitmap crop(Bitmap bitmap, CropOptions options) {
        // Only the aspect ratio is applied; the library can also scale the crop to the output size
        // set in CropOptions, which this stub never does.
        if (options == null || options.getAspectX() <= 0 || options.getAspectY() <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float ratio = options.getAspectX() / (float) options.getAspectY();
        int cw = Math.min(w, Math.round(h * ratio));
        int ch = Math.min(h, Math.round(cw / ratio));
        return Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
    }

    private File compress(Bitmap bitmap) throws IOException {
        int maxPixel = mCompressConfig.getMaxPixel();
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxPixel > 0 && longest > maxPixel) {
            float scale = maxPixel / (float) longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        int quality = 100;
        byte[] bytes = jpeg(bitmap, quality);
        while (mCompressConfig.getMaxSize() > 0 && bytes.length > mCompressConfig.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes = jpeg(bitmap, quality);
        }
        Context context = mFragment.getContext();
        File dir = new File(context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir")),
                "takephoto_cache");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        return file;
    }

    private static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static void save(Bitmap bitmap, int quality, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(jpeg(bitmap, quality));
        } finally {
            out.close();
        }
    }
}
