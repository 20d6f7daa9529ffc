/*
 * Gson target for the user info answer: data holds the mobile, the nickname and an int score,
 * filled only when the field names match the JSON keys.
 */
package com.dalteren.airepair.beans;

public class UserInfo extends TipsBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String mobile;
        private String nickname;
        private int score;

        public String getMobile() {
            return mobile;
        }

        public String getNickname() {
            return nickname;
        }

        public int getScore() {
            return score;
        }
    }
}
