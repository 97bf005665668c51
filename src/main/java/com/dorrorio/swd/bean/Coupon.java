/*
 * A coupon's amount and validity time, both kept as strings, with no number or date parsing here.
 */
package com.dorrorio.swd.bean;

/**
 * 购物券
 */
public class Coupon {
	private String money;
	private String validitytime;

	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getValiditytime() {
		return validitytime;
	}
	public void setValiditytime(String validitytime) {
		this.validitytime = validitytime;
	}
}
