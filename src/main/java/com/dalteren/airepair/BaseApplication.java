package com.dalteren.airepair;

import android.app.Application;

/**
 * The application object. Its temp string carries the repaired picture (Base64) from PhotoRepairActivity to
 * FinishPaintActivity, since it is too large for an intent extra.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    private String tempString;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public String getTempString() {
        return tempString;
    }

    public void setTempString(String tempString) {
        this.tempString = tempString;
    }
}
