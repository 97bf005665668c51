/*
 * Plain holder for a bank card: an id, the bank's name and the card number, all strings, with
 * getters and setters and no checks.
 */
package com.dorrorio.swd.bean;

/**
 * 银行卡
 */
public class BankCard {
	private String id;
	private String bankName;
	private String number;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
}
