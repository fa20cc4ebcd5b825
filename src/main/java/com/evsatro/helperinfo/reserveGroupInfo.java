package com.evsatro.helperinfo;

/**
 * One entry of the fund log of a team (Gson bean, fields named as the JSON keys).
 */
public class reserveGroupInfo {
	private String type;
	private String money;
	private String backups;
	private String create_time;

	public String getType() {
		return type;
	}

	public String getMoney() {
		return money;
	}

	public String getBackups() {
		return backups;
	}

	public String getCreate_time() {
		return create_time;
	}
}
