package com.sellevik.model;

/**
 * A customer the merchant sent to before, offered as a hint by phone (fields named as the JSON keys);
 * customer_tag is "lng,lat".
 */
public class UserTelInfo {
    private String customer_tel;
    private String customer_name;
    private String customer_address;
    private String customer_tag;

    public String getCustomer_tel() {
        return customer_tel;
    }

    public void setCustomer_tel(String customer_tel) {
        this.customer_tel = customer_tel;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_address() {
        return customer_address;
    }

    public void setCustomer_address(String customer_address) {
        this.customer_address = customer_address;
    }

    public String getCustomer_tag() {
        return customer_tag;
    }

    public void setCustomer_tag(String customer_tag) {
        this.customer_tag = customer_tag;
    }
}
