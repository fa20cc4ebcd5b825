/*
 * A LitePal row for one local log event. The fields are filled through setters, and LitePal
 * persists them as columns of its own table when the inherited save() runs. This class has only
 * setters, so rows are read back through LitePal queries.
 */
package com.sellevik.model;

import org.litepal.crud.LitePalSupport;

/**
 * A line of the app's local event log, stored with LitePal; date ("yyyy-MM-dd") lets the log of
 * other days be deleted.
 */
public class LogEvent extends LitePalSupport {
    /**
     * LitePal maps each private field to a column by its name, so renaming or retyping a field
     * changes the table.
     */
    private String deviceId;
    private String phoneVersion;
    private int phoneBattery;
    private String appFlag;
    private String appInfo;
    private String userTel;
    private String topics;
    private String event;
    private String time;
    private String date;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPhoneVersion(String phoneVersion) {
        this.phoneVersion = phoneVersion;
    }

    public void setPhoneBattery(int phoneBattery) {
        this.phoneBattery = phoneBattery;
    }

    public void setAppFlag(String appFlag) {
        this.appFlag = appFlag;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public void setTopics(String topics) {
        this.topics = topics;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
