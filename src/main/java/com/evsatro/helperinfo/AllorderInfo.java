/*
 * Holds one order's fields exactly as text from the server. Gson fills the private fields by their
 * names and the getters only read them, so nothing here changes a value after parsing. Because it
 * is Serializable and every field is a String, the whole object can travel in an Intent.
 */
package com.evsatro.helperinfo;

import java.io.Serializable;

/**
 * An order of the old order lists (Gson bean, fields named as the JSON keys); handed to the detail
 * screen as an intent extra.
 */
public class AllorderInfo implements Serializable {
	/**
	 * A key absent from the JSON leaves its field null, and the getter returns that null
	 * unchanged.
	 */
	private String order_id;
	private String status;
	private String order_no;
	private String order_from;
	private String merchant_order_from;
	private String order_content;
	private String order_note;
	private String order_mark;
	private String order_photo;
	/**
	 * Money fields such as order_price and merchant_pay_fee stay strings. A caller that computes
	 * with them must parse them and decide what null or empty means.
	 */
	private String order_price;
	private String order_send;
	private String order_time;
	private String send_time;
	/**
	 * The status and payment fields are raw server values, and nothing in this class maps them to
	 * meanings.
	 */
	private String pay_status;
	private String pay_type;
	private String merchant_pay_fee;
	private String pre_mark;
	private String customer_name;
	private String customer_tel;
	private String customer_address;
	private String customer_tag;
	private String team_name;
	private String group_id;
	private String group_name;
	private String courier_id;
	private String courier_name;
	private String courier_tel;

	public String getOrder_id() {
		return order_id;
	}

	public String getStatus() {
		return status;
	}

	public String getOrder_no() {
		return order_no;
	}

	public String getOrder_from() {
		return order_from;
	}

	public String getMerchant_order_from() {
		return merchant_order_from;
	}

	public String getOrder_content() {
		return order_content;
	}

	public String getOrder_note() {
		return order_note;
	}

	public String getOrder_mark() {
		return order_mark;
	}

	public String getOrder_photo() {
		return order_photo;
	}

	public String getOrder_price() {
		return order_price;
	}

	public String getOrder_send() {
		return order_send;
	}

	public String getOrder_time() {
		return order_time;
	}

	public String getSend_time() {
		return send_time;
	}

	public String getPay_status() {
		return pay_status;
	}

	public String getPay_type() {
		return pay_type;
	}

	public String getMerchant_pay_fee() {
		return merchant_pay_fee;
	}

	public String getPre_mark() {
		return pre_mark;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public String getCustomer_tel() {
		return customer_tel;
	}

	public String getCustomer_address() {
		return customer_address;
	}

	public String getCustomer_tag() {
		return customer_tag;
	}

	public String getTeam_name() {
		return team_name;
	}

	public String getGroup_id() {
		return group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public String getCourier_id() {
		return courier_id;
	}

	public String getCourier_name() {
		return courier_name;
	}

	public String getCourier_tel() {
		return courier_tel;
	}
}
