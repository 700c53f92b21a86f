// Stand-in for AndroidUtilCode 1.x (com.blankj.utilcode.util): CacheUtils, a disk cache with one
// file per key in the app's cache dir ("cacheUtils"); bitmaps are stored as PNG, other values
// with Java serialization.
package com.blankj.utilcode.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class CacheUtils {

    private static CacheUtils sInstance;
    private final File mDir;

    private CacheUtils(File dir) {
        mDir = dir;
    }

    public static synchronized CacheUtils getInstance() {
        if (sInstance == null) {
            sInstance = new CacheUtils(new File(Utils.getApp().getCacheDir(), "cacheUtils"));
        }
        return sInstance;
    }

    public void put(String key, Bitmap value) {
        if (value == null) {
            remove(key);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        value.compress(Bitmap.CompressFormat.PNG, 100, out);
        write(key, out.toByteArray());
    }

    public void put(String key, Serializable value) {
        if (value == null) {
            remove(key);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        write(key, out.toByteArray());
    }

    public Bitmap getBitmap(String key) {
        return getBitmap(key, null);
    }

    public Bitmap getBitmap(String key, Bitmap defaultValue) {
        byte[] bytes = read(key);
        if (bytes == null) {
            return defaultValue;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap == null ? defaultValue : bitmap;
    }

    public Object getSerializable(String key) {
        return getSerializable(key, null);
    }

    public Object getSerializable(String key, Object defaultValue) {
        File file = file(key);
        if (!file.isFile()) {
            return defaultValue;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** Removes every entry. */
    public synchronized boolean clear() {
        File[] files = mDir.listFiles();
        boolean ok = true;
        if (files != null) {
            for (File f : files) {
                ok &= f.delete();
            }
        }
        return ok;
    }

    private File file(String key) {
        return new File(mDir, "cache_" + Integer.toHexString(key.hashCode()));
    }

    private synchronized void remove(String key) {
        file(key).delete();
    }

    private synchronized void write(String key, byte[] bytes) {
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized byte[] read(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }
}
