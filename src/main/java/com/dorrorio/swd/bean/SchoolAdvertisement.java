/*
 * Pairs a school name with the genre string. Nothing here checks that genre holds a usable image
 * address.
 */
package com.dorrorio.swd.bean;

/**
 * 学校广告，genre 为图片地址
 */
public class SchoolAdvertisement {
	private String schoolname;
	private String genre;

	public String getSchoolname() {
		return schoolname;
	}
	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}
	public String getGenre() {
		return genre;
	}
	public void setGenre(String genre) {
		this.genre = genre;
	}
}
