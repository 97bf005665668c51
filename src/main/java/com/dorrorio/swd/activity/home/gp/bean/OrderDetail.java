/*
 * A serializable order summary that groups an order number, a total amount, its Cost items, a
 * School and a list of Uniforms.
 */
package com.dorrorio.swd.activity.home.gp.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class OrderDetail implements Serializable{
	
	private String orderNo;
	
	private BigDecimal allPrice;
	
	private List<Cost> itemPos;
	
	private School schoolPo;
	
	private List<Uniform> uniformsPos;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	
	public BigDecimal getAllPrice() {
		// Returns a new value at scale 2, rounded half up, so 99.995 becomes 100.00; the stored
		// total stays unrounded.
		return this.allPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	public void setAllPrice(BigDecimal allPrice) {
		this.allPrice = allPrice;
	}

	/**
	 * The lists are returned as stored, so callers share them and can change them.
	 */
	public List<Cost> getItemPos() {
		return itemPos;
	}

	public void setItemPos(List<Cost> itemPos) {
		this.itemPos = itemPos;
	}

	public School getSchoolPo() {
		return schoolPo;
	}

	public void setSchoolPo(School schoolPo) {
		this.schoolPo = schoolPo;
	}

	public List<Uniform> getUniformsPos() {
		return uniformsPos;
	}

	public void setUniformsPos(List<Uniform> uniformsPos) {
		this.uniformsPos = uniformsPos;
	}
	
}
