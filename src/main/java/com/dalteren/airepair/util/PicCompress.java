package com.dalteren.airepair.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalteren.airepair.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picked photo before upload: decoded scaled down, written as a JPEG into the app's
 * cache, so the upload copies stay out of the gallery.
 */
public class PicCompress {

    /**
     * For the repair, defogging and stretching uploads: at most 1280 px a side, about 500 KB.
     */
    public static File getimage(String srcPath) {
        return compress(srcPath, 1280, 500);
    }

    /**
     * For colourizing, which takes a smaller picture: at most 800 px a side, about 300 KB.
     */
    public static File getimage2(String srcPath) {
        return compress(srcPath, 800, 300);
    }

    private static File compress(String srcPath, int maxSide, int maxKb) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        int be = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / be > maxSide) {
            be *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = be;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024 > maxKb && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        File file = new File(BaseApplication.getInstance().getCacheDir(), System.currentTimeMillis() + "_upload.jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            baos.writeTo(fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
