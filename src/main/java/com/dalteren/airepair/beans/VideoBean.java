package com.dalteren.airepair.beans;

/**
 * Video repair answer; data.url is where the repaired video is downloaded from.
 */
public class VideoBean extends TipsBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
