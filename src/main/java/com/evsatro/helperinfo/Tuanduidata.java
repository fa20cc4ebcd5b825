package com.evsatro.helperinfo;

import java.util.ArrayList;

/**
 * A delivery team with its groups and couriers (Gson bean, fields named as the JSON keys).
 */
public class Tuanduidata {
	private ArrayList<groupList> group;
	private ArrayList<TuanduiCourierlist> courier;

	public ArrayList<groupList> getGroup() {
		return group;
	}

	public ArrayList<TuanduiCourierlist> getCourier() {
		return courier;
	}
}
