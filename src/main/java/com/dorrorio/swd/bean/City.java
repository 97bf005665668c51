/*
 * One region level for address picking, with a string id, the place name in the city field, and a
 * postcode. ReCityAdapter shows only the name.
 */
package com.dorrorio.swd.bean;

/**
 * 省、市、区
 */
public class City {
	private String id;
	private String city;
	private String postcode;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getPostcode() {
		return postcode;
	}
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
}
