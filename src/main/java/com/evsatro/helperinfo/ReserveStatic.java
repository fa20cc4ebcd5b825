package com.evsatro.helperinfo;

/**
 * Totals of the merchant's reserve funds with one team (Gson bean, fields named as the JSON keys).
 */
public class ReserveStatic {
	private String balance;
	private String all_pay;
	private String all_send;
	private String all_send_money;
	private String all_repeal;
	private String all_repeal_money;
	private String back_pay;

	public String getBalance() {
		return balance;
	}

	public String getAll_pay() {
		return all_pay;
	}

	public String getAll_send() {
		return all_send;
	}

	public String getAll_send_money() {
		return all_send_money;
	}

	public String getAll_repeal() {
		return all_repeal;
	}

	public String getAll_repeal_money() {
		return all_repeal_money;
	}

	public String getBack_pay() {
		return back_pay;
	}
}
