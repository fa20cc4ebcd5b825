package com.sellevik.model;

/**
 * One row of an order's details (fields named as the JSON keys); type chooses how ExpandAdapter shows value.
 */
public class ExpandInfo {
    private String type;
    private String name;
    private String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
