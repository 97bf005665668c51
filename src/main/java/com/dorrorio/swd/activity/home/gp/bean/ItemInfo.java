/*
 * A serializable holder for an item total and its School.
 */
package com.dorrorio.swd.activity.home.gp.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class ItemInfo implements Serializable{
	
	private BigDecimal allPrice;
	
	private School schoolPo;

	/**
	 * Rounds half up to two decimal places, so 12.345 becomes 12.35 and 10 becomes 10.00; the
	 * total must be set before this is called.
	 */
	public BigDecimal getAllPrice() {
		return this.allPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	public void setAllPrice(BigDecimal allPrice) {
		this.allPrice = allPrice;
	}

	public School getSchoolPo() {
		return schoolPo;
	}

	public void setSchoolPo(School schoolPo) {
		this.schoolPo = schoolPo;
	}
}
