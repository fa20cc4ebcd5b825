/*
 * Holds one settlement period's orders and amounts as server text. Gson fills the fields by name,
 * and each getter returns its value as is, or null when the key is absent.
 */
package com.evsatro.helperinfo;

/**
 * One settlement with a team (Gson bean, fields named as the JSON keys).
 */
public class Xinzi {
	private String team_name;
	/**
	 * The start and end times stay as the server's text and are not parsed into dates.
	 */
	private String start_time;
	private String end_time;
	private String over_order;
	private String over_total;
	private String over_fee;
	private String repeal_order;
	private String repeal_total;
	private String money;

	public String getTeam_name() {
		return team_name;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getOver_order() {
		return over_order;
	}

	public String getOver_total() {
		return over_total;
	}

	public String getOver_fee() {
		return over_fee;
	}

	public String getRepeal_order() {
		return repeal_order;
	}

	public String getRepeal_total() {
		return repeal_total;
	}

	public String getMoney() {
		return money;
	}
}
