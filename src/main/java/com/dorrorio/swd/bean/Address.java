/*
 * Holds one delivery address: the contact person and phone, the combined address text, a default
 * flag, an area code and a postcode. It is Serializable, so the whole object can be put into an
 * Intent or a Bundle. Nothing here splits or joins consigneeAddress. Code that needs the region
 * and the detail separately must take them apart itself.
 */
package com.dorrorio.swd.bean;

import java.io.Serializable;

/**
 * 收货地址，consigneeAddress 为 "所在地区^详细地址"
 */
public class Address implements Serializable {
	private String id;
	private String userId;
	private String person;
	private String phone;
	private String consigneeAddress;
	/**
	 * An int rather than a boolean. Which value marks the default address is not decided in this
	 * class.
	 */
	private int defaultAddress;
	private String areaCode;
	private String postcode;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPerson() {
		return person;
	}
	public void setPerson(String person) {
		this.person = person;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getConsigneeAddress() {
		return consigneeAddress;
	}
	public void setConsigneeAddress(String consigneeAddress) {
		this.consigneeAddress = consigneeAddress;
	}
	public int getDefaultAddress() {
		return defaultAddress;
	}
	public void setDefaultAddress(int defaultAddress) {
		this.defaultAddress = defaultAddress;
	}
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public String getPostcode() {
		return postcode;
	}
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
}
