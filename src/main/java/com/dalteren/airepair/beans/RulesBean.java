package com.dalteren.airepair.beans;

/**
 * Repair rules; data.title is the cost of one repair in coins, as decimal text.
 */
public class RulesBean extends TipsBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
