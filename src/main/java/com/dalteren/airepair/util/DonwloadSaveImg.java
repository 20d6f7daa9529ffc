package com.dalteren.airepair.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a bitmap into the app's folder on shared storage and asks the media scanner to add it to
 * the gallery.
 */
public class DonwloadSaveImg {

    /**
     * @param type 0 writes a JPEG, any other value a PNG
     */
    public static void donwloadImg(Context context, Bitmap bitmap, int type) {
        String name = System.currentTimeMillis() + (type == 0 ? ".jpg" : ".png");
        File file = new File(ProUtils.getSDCartPath(), name);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(type == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
        Toast.makeText(context, "图片已保存到相册", Toast.LENGTH_SHORT).show();
    }
}
