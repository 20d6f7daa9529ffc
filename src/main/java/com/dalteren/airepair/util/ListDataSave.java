package com.dalteren.airepair.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalteren.airepair.beans.MyDataBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of MyDataBean as JSON in the SharedPreferences file of the given name.
 */
public class ListDataSave {
    private SharedPreferences preferences;

    public ListDataSave(Context mContext, String preferenceName) {
        preferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public void setDataList(String tag, List<MyDataBean> datalist) {
        preferences.edit().putString(tag, new Gson().toJson(datalist)).commit();
    }

    /**
     * An empty list when nothing is stored under the tag.
     */
    public List<MyDataBean> getDataList(String tag) {
        String strJson = preferences.getString(tag, null);
        if (strJson == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(strJson, new TypeToken<List<MyDataBean>>() {
        }.getType());
    }

    public void deleteSp() {
        preferences.edit().clear().commit();
    }
}
