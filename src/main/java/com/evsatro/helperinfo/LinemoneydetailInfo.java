package com.evsatro.helperinfo;

/**
 * One order of the cash a courier holds (Gson bean, fields named as the JSON keys).
 */
public class LinemoneydetailInfo {
	private String trade_no;
	private String send_time;
	private String order_price;

	public String getTrade_no() {
		return trade_no;
	}

	public String getSend_time() {
		return send_time;
	}

	public String getOrder_price() {
		return order_price;
	}
}
