package com.evsatro.helperinfo;

/**
 * Cash on delivery a courier holds for the merchant (Gson bean, fields named as the JSON keys).
 */
public class DaiShou {
	private String team_id;
	private String team_name;
	private String courier_id;
	private String courier_name;
	private String order_total;

	public String getTeam_id() {
		return team_id;
	}

	public String getTeam_name() {
		return team_name;
	}

	public String getCourier_id() {
		return courier_id;
	}

	public String getCourier_name() {
		return courier_name;
	}

	public String getOrder_total() {
		return order_total;
	}
}
