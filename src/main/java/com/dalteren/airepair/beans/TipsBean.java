package com.dalteren.airepair.beans;

/**
 * A plain server answer: code 1 = success, otherwise msg tells why.
 */
public class TipsBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
