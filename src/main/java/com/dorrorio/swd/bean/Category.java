/*
 * A first-level topic category: its name plus the CategoryContent entries shown under it. The list
 * is returned and stored as given, not copied.
 */
package com.dorrorio.swd.bean;

import java.util.List;

/**
 * 专题分类：一级分类及其内容
 */
public class Category {
	private String categoryName;
	private List<CategoryContent> categoryList;

	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public List<CategoryContent> getCategoryList() {
		return categoryList;
	}
	public void setCategoryList(List<CategoryContent> categoryList) {
		this.categoryList = categoryList;
	}
}
