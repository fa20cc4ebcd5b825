package com.evsatro.helperinfo;

import java.io.Serializable;

/**
 * The merchant's reserve funds with one team (Gson bean, fields named as the JSON keys); handed to
 * the team's fund log as an intent extra.
 */
public class ReserveInfoTeam implements Serializable {
	private String team_id;
	private String team_name;
	private String balance;
	private String pay_type_desc;
	private String pay_rule_desc;

	public String getTeam_id() {
		return team_id;
	}

	public String getTeam_name() {
		return team_name;
	}

	public String getBalance() {
		return balance;
	}

	public String getPay_type_desc() {
		return pay_type_desc;
	}

	public String getPay_rule_desc() {
		return pay_rule_desc;
	}
}
