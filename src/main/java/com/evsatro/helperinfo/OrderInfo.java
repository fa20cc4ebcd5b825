/*
 * Holds one day's order counts and money totals as server text. Gson fills the fields by name, and
 * with no setters a value changes only by parsing again.
 */
package com.evsatro.helperinfo;

/**
 * Order figures of one day (Gson bean, fields named as the JSON keys).
 */
public class OrderInfo {
	/**
	 * Counts and totals are strings, so a screen that sums or compares them must parse them first.
	 * A key missing from the JSON leaves its field null.
	 */
	private String order_count;
	private String wait_get_count;
	private String get_count;
	private String send_count;
	private String repeal_count;
	private String over_count;
	private String order_total;
	private String online_total;
	private String agent_total;
	private String all_fee_total;
	private String dc_fund_fee;
	private String dc_after_fee;

	public String getOrder_count() {
		return order_count;
	}

	public String getWait_get_count() {
		return wait_get_count;
	}

	public String getGet_count() {
		return get_count;
	}

	public String getSend_count() {
		return send_count;
	}

	public String getRepeal_count() {
		return repeal_count;
	}

	public String getOver_count() {
		return over_count;
	}

	public String getOrder_total() {
		return order_total;
	}

	public String getOnline_total() {
		return online_total;
	}

	public String getAgent_total() {
		return agent_total;
	}

	public String getAll_fee_total() {
		return all_fee_total;
	}

	public String getDc_fund_fee() {
		return dc_fund_fee;
	}

	public String getDc_after_fee() {
		return dc_after_fee;
	}
}
