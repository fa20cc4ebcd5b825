package com.evsatro.helperinfo;

/**
 * A courier of a team (Gson bean, fields named as the JSON keys).
 */
public class TuanduiCourierlist {
	private String user_id;
	private String user_name;

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}
}
