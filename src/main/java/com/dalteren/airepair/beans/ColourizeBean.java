package com.dalteren.airepair.beans;

/**
 * Answer of the colourize endpoint; data.image is the result as Base64.
 */
public class ColourizeBean extends TipsBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String image;

        public String getImage() {
            return image;
        }
    }
}
