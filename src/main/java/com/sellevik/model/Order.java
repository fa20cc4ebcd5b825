/*
 * Carries one order as fastjson builds it from the server's JSON, plus a selected flag that batch
 * edit toggles on the client side. Identity rests on order_id alone. equals and hashCode ignore
 * every other field, so a fresh copy from the server matches the copy already in a list or set
 * even when status, courier or selected differ. Prices, fees and distance stay as the server's
 * text and must be parsed before any arithmetic; out_times and out_time_type are the only numeric
 * fields.
 */
package com.sellevik.model;

import java.util.List;

/**
 * An order of the merchant (fastjson bean, fields named as the JSON keys). selected marks the order
 * in batch edit and is not sent by the server. Orders with the same order_id are equal.
 */
public class Order {
    private String order_id;
    /**
     * Holds the server's code in text form; compare it with equals against string literals.
     */
    private String status;
    private String order_mark;
    private String order_from;
    private String get_name;
    private String get_address;
    private String customer_name;
    private String customer_address;
    private String distance;
    private String pay_status;
    private String pay_type;
    private String need_calc_status;
    /**
     * Money fields are text as sent, e.g. "12.50"; parse them, for example with BigDecimal, before
     * adding or comparing amounts.
     */
    private String order_price;
    private String merchant_pay_fee;
    private String arrive_times;
    private String team_id;
    private long out_times;
    private int out_time_type;
    private List<String> photos;
    /**
     * Null when the JSON has no courier key, so check it before reading the courier's name or
     * phone.
     */
    private Courier courier;
    /**
     * Not part of the server JSON and not used by equals, so toggling it never changes which order
     * this is.
     */
    private boolean selected;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrder_mark() {
        return order_mark;
    }

    public void setOrder_mark(String order_mark) {
        this.order_mark = order_mark;
    }

    public String getOrder_from() {
        return order_from;
    }

    public void setOrder_from(String order_from) {
        this.order_from = order_from;
    }

    public String getGet_name() {
        return get_name;
    }

    public void setGet_name(String get_name) {
        this.get_name = get_name;
    }

    public String getGet_address() {
        return get_address;
    }

    public void setGet_address(String get_address) {
        this.get_address = get_address;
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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getNeed_calc_status() {
        return need_calc_status;
    }

    public void setNeed_calc_status(String need_calc_status) {
        this.need_calc_status = need_calc_status;
    }

    public String getOrder_price() {
        return order_price;
    }

    public void setOrder_price(String order_price) {
        this.order_price = order_price;
    }

    public String getMerchant_pay_fee() {
        return merchant_pay_fee;
    }

    public void setMerchant_pay_fee(String merchant_pay_fee) {
        this.merchant_pay_fee = merchant_pay_fee;
    }

    public String getArrive_times() {
        return arrive_times;
    }

    public void setArrive_times(String arrive_times) {
        this.arrive_times = arrive_times;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public long getOut_times() {
        return out_times;
    }

    public void setOut_times(long out_times) {
        this.out_times = out_times;
    }

    public int getOut_time_type() {
        return out_time_type;
    }

    public void setOut_time_type(int out_time_type) {
        this.out_time_type = out_time_type;
    }

    /**
     * Returns the list itself; fastjson leaves it null when the key is absent.
     */
    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public Courier getCourier() {
        return courier;
    }

    public void setCourier(Courier courier) {
        this.courier = courier;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        // Matches only another Order with a non-null, equal order_id. An order with a null id
        // matches nothing, not even itself, so List.contains and indexOf cannot find it.
        return o instanceof Order && order_id != null && order_id.equals(((Order) o).order_id);
    }

    @Override
    public int hashCode() {
        // Uses the same key as equals, so equal orders hash alike; every order with a null id
        // hashes to 0.
        return order_id == null ? 0 : order_id.hashCode();
    }

    /** The courier who has the order. */
    public static class Courier {
        private String courier_name;
        private String courier_tel;

        public String getCourier_name() {
            return courier_name;
        }

        public void setCourier_name(String courier_name) {
            this.courier_name = courier_name;
        }

        public String getCourier_tel() {
            return courier_tel;
        }

        public void setCourier_tel(String courier_tel) {
            this.courier_tel = courier_tel;
        }
    }
}
