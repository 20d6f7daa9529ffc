package com.dalteren.airepair.beans;

/**
 * One entry of "My works": type 0 = picture (path holds the Base64), otherwise a video file path.
 */
public class MyDataBean {
    private int type;
    private String path;
    private boolean finish;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
