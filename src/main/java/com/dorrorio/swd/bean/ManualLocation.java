/*
 * One class serves both region picks and store picks. An object filled as one kind keeps Java
 * defaults in the other kind's fields: null for the strings and 0 for the ints. A 0 id or schoolId
 * therefore does not by itself tell which kind it is.
 */
package com.dorrorio.swd.bean;

/**
 * 人工定位：省、市、区（id, city）或门店（storeName, storeNo, schoolId）
 */
public class ManualLocation {
	private int id;
	private String city;
	private String storeName;
	private String storeNo;
	private int schoolId;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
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
	public int getSchoolId() {
		return schoolId;
	}
	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}
}
