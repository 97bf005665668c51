/*
 * One product attribute as a name–value pair with an int id. It is Serializable, so the
 * Serializable OrderInfo can carry a list of them in commodityConstant.
 */
package com.dorrorio.swd.bean;

import java.io.Serializable;

/**
 * 商品属性值
 */
public class Constant implements Serializable {
	private int id;
	private String constantName;
	private String constantValue;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getConstantName() {
		return constantName;
	}
	public void setConstantName(String constantName) {
		this.constantName = constantName;
	}
	public String getConstantValue() {
		return constantValue;
	}
	public void setConstantValue(String constantValue) {
		this.constantValue = constantValue;
	}
}
