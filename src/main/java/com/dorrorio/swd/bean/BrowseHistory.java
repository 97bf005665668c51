/*
 * Describes one browsing entry: a browse time, the store and genus item involved, and an origin
 * value, each kept as a String. Unlike Attention and Cart it does not implement Serializable, and
 * its accessors read or write a single field with no validation.
 */
package com.dorrorio.swd.bean;

public class BrowseHistory {
	/**
	 * Kept as a String, so sorting by time or any date handling is left to the caller.
	 */
	private String browsetime;
	private String storeNo;
	private String genusId;
	private String genusname;
	private String genusurl;
	private String origin;
	private String storename;
	
	public String getBrowsetime() {
		return browsetime;
	}
	public void setBrowsetime(String browsetime) {
		this.browsetime = browsetime;
	}
	public String getStoreNo() {
		return storeNo;
	}
	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}
	public String getGenusId() {
		return genusId;
	}
	public void setGenusId(String genusId) {
		this.genusId = genusId;
	}
	public String getGenusname() {
		return genusname;
	}
	public void setGenusname(String genusname) {
		this.genusname = genusname;
	}
	public String getGenusurl() {
		return genusurl;
	}
	public void setGenusurl(String genusurl) {
		this.genusurl = genusurl;
	}
	public String getOrigin() {
		return origin;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	public String getStorename() {
		return storename;
	}
	public void setStorename(String storename) {
		this.storename = storename;
	}
	

	
}
