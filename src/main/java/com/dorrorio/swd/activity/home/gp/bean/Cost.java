/*
 * Holds one fee item's name and price.
 */
package com.dorrorio.swd.activity.home.gp.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 缴费项目
 */
public class Cost implements Serializable {
	private String itemName;
	private BigDecimal itemPrice;

	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public BigDecimal getItemPrice() {
		// Rounds half up to two places on every read and leaves the stored value unchanged. For
		// example, 3.145 reads as 3.15. A null price throws here.
		return itemPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	public void setItemPrice(BigDecimal itemPrice) {
		this.itemPrice = itemPrice;
	}
}
