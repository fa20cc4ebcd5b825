package com.evsatro.helperinfo;

import java.util.ArrayList;

/**
 * Teams near the merchant (Gson bean, fields named as the JSON keys).
 */
public class NearTuandui {
	private ArrayList<NearList> list;

	public ArrayList<NearList> getList() {
		return list;
	}
}
