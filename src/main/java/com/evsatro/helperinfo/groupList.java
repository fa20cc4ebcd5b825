package com.evsatro.helperinfo;

/**
 * A group of couriers in a team (Gson bean, fields named as the JSON keys).
 */
public class groupList {
	private String group_id;
	private String group_name;

	public String getGroup_id() {
		return group_id;
	}

	public String getGroup_name() {
		return group_name;
	}
}
