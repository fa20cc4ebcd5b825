/*
 * Holds one centre order as parsed from JSON, with every field kept as a string. Identity comes
 * only from qr_id: equals and hashCode both use it, so such orders can be de-duplicated in lists
 * or hash-based collections.
 */
package com.sellevik.model;

/**
 * A centre order of the merchant (fastjson bean, fields named as the JSON keys); status "1", "2" or "3".
 * Orders with the same qr_id are equal.
 */
public class CenterOrder {
    private String qr_id;
    /**
     * Key names, including this spelling, must match the JSON exactly or fastjson leaves the field
     * null.
     */
    private String suquence;
    private String title;
    private String tel;
    private String status;
    private String update_time;
    private String courier_tel;
    private String site_name;
    private String site_address;
    private String site_tag;

    public String getQr_id() {
        return qr_id;
    }

    public void setQr_id(String qr_id) {
        this.qr_id = qr_id;
    }

    public String getSuquence() {
        return suquence;
    }

    public void setSuquence(String suquence) {
        this.suquence = suquence;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getCourier_tel() {
        return courier_tel;
    }

    public void setCourier_tel(String courier_tel) {
        this.courier_tel = courier_tel;
    }

    public String getSite_name() {
        return site_name;
    }

    public void setSite_name(String site_name) {
        this.site_name = site_name;
    }

    public String getSite_address() {
        return site_address;
    }

    public void setSite_address(String site_address) {
        this.site_address = site_address;
    }

    public String getSite_tag() {
        return site_tag;
    }

    public void setSite_tag(String site_tag) {
        this.site_tag = site_tag;
    }

    @Override
    public boolean equals(Object o) {
        // Two orders are equal whenever their qr_id strings match, whatever their other fields
        // hold. An order whose qr_id is null equals no order, itself included.
        return o instanceof CenterOrder && qr_id != null && qr_id.equals(((CenterOrder) o).qr_id);
    }

    @Override
    public int hashCode() {
        // This agrees with equals: equal orders share a non-null qr_id and so the same hash, while
        // a null qr_id hashes to 0.
        return qr_id == null ? 0 : qr_id.hashCode();
    }
}
