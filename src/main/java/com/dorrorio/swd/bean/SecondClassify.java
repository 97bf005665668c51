/*
 * A second-level category with an int id, a name and an image URL. It has the same shape as
 * CategoryContent but is a separate type, so the two are not interchangeable.
 */
package com.dorrorio.swd.bean;

/**
 * 二级分类
 */
public class SecondClassify {
	private int id;
	private String categoryName;
	private String categoryUrl;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getCategoryUrl() {
		return categoryUrl;
	}
	public void setCategoryUrl(String categoryUrl) {
		this.categoryUrl = categoryUrl;
	}
}
