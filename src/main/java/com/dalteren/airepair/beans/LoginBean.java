package com.dalteren.airepair.beans;

/**
 * Login answer; data.token identifies the user in later requests.
 */
public class LoginBean extends TipsBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
