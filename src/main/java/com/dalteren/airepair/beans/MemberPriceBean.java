/*
 * Gson target for the price list answer: data is a list of plans, each with an int id and with
 * price, title and describe kept as text.
 */
package com.dalteren.airepair.beans;

import java.util.List;

/**
 * Membership price list.
 */
public class MemberPriceBean extends TipsBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        /**
         * Kept as the text the server sends; nothing here parses it into a number.
         */
        private String price;
        private String title;
        private String describe;

        public int getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getTitle() {
            return title;
        }

        public String getDescribe() {
            return describe;
        }
    }
}
