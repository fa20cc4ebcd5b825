package com.sellevik.model;

/**
 * One step of a centre order's record (fastjson bean, fields named as the JSON keys).
 */
public class CenterOrderRecord {
    private String title;
    private String info;
    private String create_time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
