/*
 * Serializable holder for a genus item's name and URL, a picture string, an introduction text and
 * a monicker, keyed by an int id, with plain pass-through getters and setters.
 */
package com.dorrorio.swd.bean;

import java.io.Serializable;

public class Goods implements Serializable{
	private String genusName;
	private String genusUrl;
	private String picture;
	private String introduce;
	private String monicker;
	/**
	 * Primitive int, so a fresh instance reports id 0.
	 */
	private int id;
	
	public String getGenusName() {
		return genusName;
	}
	public void setGenusName(String genusName) {
		this.genusName = genusName;
	}
	public String getGenusUrl() {
		return genusUrl;
	}
	public void setGenusUrl(String genusUrl) {
		this.genusUrl = genusUrl;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getMonicker() {
		return monicker;
	}
	public void setMonicker(String monicker) {
		this.monicker = monicker;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	
	
}
