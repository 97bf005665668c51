/*
 * Holds one record linking a user to a genus item and a store, with a collection time, as plain
 * mutable properties. It is Serializable, and every accessor passes its field through unchanged,
 * with no checks or conversion.
 */
package com.dorrorio.swd.bean;

import java.io.Serializable;

public class Attention implements Serializable{
	private String genusurl;
	private String genusname;
	private String storeNo;
	private String genusId;
	/**
	 * The time is kept as a String, so any format or ordering is whatever the caller supplies;
	 * nothing here parses it.
	 */
	private String collectTime;
	private String userId;

	private String storename;
	/**
	 * A primitive int, so an instance whose id was never set reports 0 rather than null.
	 */
	private int id;

	
	public String getStorename() {
		return storename;
	}

	public void setStorename(String storename) {
		this.storename = storename;
	}

	public String getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(String collectTime) {
		this.collectTime = collectTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGenusurl() {
		return genusurl;
	}

	public void setGenusurl(String genusurl) {
		this.genusurl = genusurl;
	}

	public String getStoreNo() {
		return storeNo;
	}

	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}

	public String getGenusname() {
		return genusname;
	}

	public void setGenusname(String genusname) {
		this.genusname = genusname;
	}

	public String getGenusId() {
		return genusId;
	}

	public void setGenusId(String genusId) {
		this.genusId = genusId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}



}
