package com.dalteren.airepair.beans;

/**
 * data is the order string handed to PayTask.
 */
public class AlipayBean extends TipsBean {
    private String data;

    public String getData() {
        return data;
    }
}
