package com.evsatro.helperinfo;

/**
 * A team near the merchant (Gson bean, fields named as the JSON keys); connected "0" when the
 * merchant has not asked to work with it.
 */
public class NearList {
	private String team_id;
	private String team_name;
	private String photo;
	private String address;
	private String merchant_count;
	private String courier_count;
	private String connected;

	public String getTeam_id() {
		return team_id;
	}

	public String getTeam_name() {
		return team_name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getAddress() {
		return address;
	}

	public String getMerchant_count() {
		return merchant_count;
	}

	public String getCourier_count() {
		return courier_count;
	}

	public String getConnected() {
		return connected;
	}
}
