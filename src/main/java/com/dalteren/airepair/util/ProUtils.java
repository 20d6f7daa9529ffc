package com.dalteren.airepair.util;

import android.os.Environment;

import java.io.File;

public class ProUtils {

    /**
     * The app's folder on shared storage, made when missing. Saved pictures, trimmed and repaired
     * videos go here.
     */
    public static String getSDCartPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "AiRepair");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
