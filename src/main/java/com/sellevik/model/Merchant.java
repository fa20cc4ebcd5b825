/*
 * Holds the merchant profile that fastjson builds from the server's JSON, matching each key to the
 * same-named field through the getter and setter pairs. Flags such as state and open_focus arrive
 * as strings and are compared as text, not as numbers. Two nested beans carry the team and the
 * person who signed the merchant up. A key absent from the JSON leaves its field null, so team,
 * spread and delivery_area need a null check before use.
 */
package com.sellevik.model;

import java.util.List;

/**
 * The logged-in merchant as the server sends it (fastjson bean, fields named as the JSON keys).
 * state "0" takes orders; team_id "0" means no team; open_focus "1" has centre orders.
 */
public class Merchant {
    private String merchant_name;
    private String tel;
    private String photo;
    private String address;
    /** The merchant's point, "lng,lat". */
    private String tag;
    private String province_name;
    private String city_name;
    private String state;
    private String open_focus;
    /** Corners of the delivery area, each "lng,lat". */
    private List<String> delivery_area;
    /**
     * Nested object in the JSON; its class is static so fastjson can create it without a Merchant
     * instance.
     */
    private Team team;
    private Spread spread;

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Holds the raw "lng,lat" text; callers split it at the comma and parse both halves before
     * using it as a point.
     */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOpen_focus() {
        return open_focus;
    }

    public void setOpen_focus(String open_focus) {
        this.open_focus = open_focus;
    }

    /**
     * Returns the list fastjson built, not a copy, so changes made through it change this
     * merchant's area. Each entry still has to be split at the comma into longitude and latitude.
     */
    public List<String> getDelivery_area() {
        return delivery_area;
    }

    public void setDelivery_area(List<String> delivery_area) {
        this.delivery_area = delivery_area;
    }

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public Spread getSpread() {
        return spread;
    }

    public void setSpread(Spread spread) {
        this.spread = spread;
    }

    /** The merchant's delivery team. */
    public static class Team {
        private String team_id;

        public String getTeam_id() {
            return team_id;
        }

        public void setTeam_id(String team_id) {
            this.team_id = team_id;
        }
    }

    /** Who signed the merchant up; spread_id "0" when nobody did. */
    public static class Spread {
        private String spread_id;
        private String spread_name;
        private String spread_tel;

        public String getSpread_id() {
            return spread_id;
        }

        public void setSpread_id(String spread_id) {
            this.spread_id = spread_id;
        }

        public String getSpread_name() {
            return spread_name;
        }

        public void setSpread_name(String spread_name) {
            this.spread_name = spread_name;
        }

        public String getSpread_tel() {
            return spread_tel;
        }

        public void setSpread_tel(String spread_tel) {
            this.spread_tel = spread_tel;
        }
    }
}
