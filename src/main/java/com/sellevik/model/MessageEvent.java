/*
 * Plain carrier object for in-app events: an action string selects the meaning, and up to five
 * string slots, a flag and a bitmap hold its payload. Each constructor fills the string slots in
 * order from s0 and leaves the rest null or false.
 */
package com.sellevik.model;

import android.graphics.Bitmap;

/**
 * 信息传递实体类
 */
public class MessageEvent {
    /**
     * Defaults to the empty string, so action is never null unless a constructor is passed null.
     */
    public String action = "";

    public String s0;
    public String s1;
    public String s2;
    public String s3;
    public String s4;
    public boolean b = false;
    /**
     * Only the (action, s0, bitmap) constructor sets this; otherwise it stays null.
     */
    public Bitmap bitmap;

    public MessageEvent(String action) {
        this.action = action;
    }

    public MessageEvent(String action, boolean b) {
        this.action = action;
        this.b = b;
    }

    public MessageEvent(String action, String s0) {
        this.action = action;
        this.s0 = s0;
    }

    public MessageEvent(String action, String s0, Bitmap bitmap) {
        this.action = action;
        this.s0 = s0;
        this.bitmap = bitmap;
    }

    public MessageEvent(String action, String s0, String s1) {
        this.action = action;
        this.s0 = s0;
        this.s1 = s1;
    }

    public MessageEvent(String action, String s0, String s1, String s2) {
        this.action = action;
        this.s0 = s0;
        this.s1 = s1;
        this.s2 = s2;
    }

    public MessageEvent(String action, String s0, String s1, String s2, String s3) {
        this.action = action;
        this.s0 = s0;
        this.s1 = s1;
        this.s2 = s2;
        this.s3 = s3;
    }

    public MessageEvent(String action, String s0, String s1, String s2, String s3, String s4) {
        this.action = action;
        this.s0 = s0;
        this.s1 = s1;
        this.s2 = s2;
        this.s3 = s3;
        this.s4 = s4;
    }

}
