/*
 * Result of locating the user: the city, the school (name and int id) and the store (name and
 * store number). The store number is a string while the school id is an int, so each must be
 * compared with a value of its own type.
 */
package com.dorrorio.swd.bean;

/**
 * 定位所得的学校和门店
 */
public class Location {
	private String city;
	private String schoolName;
	private int schoolId;
	private String storeName;
	private String storeNo;

	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public int getSchoolId() {
		return schoolId;
	}
	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getStoreNo() {
		return storeNo;
	}
	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}
}
