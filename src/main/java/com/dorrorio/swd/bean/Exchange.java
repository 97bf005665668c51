/*
 * One card exchange record: a pay code, an amount and an exchange time. All are strings, so no
 * arithmetic or date handling happens in this class.
 */
package com.dorrorio.swd.bean;

/**
 * 卡置换记录
 */
public class Exchange {
	private String payCode;
	private String money;
	private String exchangeTime;

	public String getPayCode() {
		return payCode;
	}
	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getExchangeTime() {
		return exchangeTime;
	}
	public void setExchangeTime(String exchangeTime) {
		this.exchangeTime = exchangeTime;
	}
}
