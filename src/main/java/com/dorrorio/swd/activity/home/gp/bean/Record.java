/*
 * A serializable payment record that RecordAdapter shows as one row, holding the creation time,
 * total, status, student and item details.
 */
package com.dorrorio.swd.activity.home.gp.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class Record implements Serializable{
	
	/**
	 * Kept as text and shown as it is; nothing here parses it.
	 */
	private String createTime;
	
	private BigDecimal allPrice;
	
	private String className;
	
	/**
	 * RecordAdapter treats 2 as a successful payment and any other value as a failed one.
	 */
	private int states;
	
	private Student studentInfoPo;
	
	private ItemInfo itemsInfo;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public BigDecimal getAllPrice() {
		// Rounded half up to two places on every read, so 7.005 becomes 7.01; an unset total makes
		// this throw NullPointerException.
		return this.allPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	public void setAllPrice(BigDecimal allPrice) {
		this.allPrice = allPrice;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getStates() {
		return states;
	}

	public void setStates(int states) {
		this.states = states;
	}

	public Student getStudentInfoPo() {
		return studentInfoPo;
	}

	public void setStudentInfoPo(Student studentInfoPo) {
		this.studentInfoPo = studentInfoPo;
	}

	public ItemInfo getItemsInfo() {
		return itemsInfo;
	}

	public void setItemsInfo(ItemInfo itemsInfo) {
		this.itemsInfo = itemsInfo;
	}
	
}
