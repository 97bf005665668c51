/*
 * One shopping-cart line: a ResultCommodit product view and commodity number, the store, the user,
 * quantity, unit and total price, and an int state. Prices are stored exactly as set and rounded
 * only when read. Nothing here derives totalPrice from commodityPrice and amont; each holds
 * whatever was last set.
 */
package com.dorrorio.swd.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 购物车
 *
 */
public class Cart implements Serializable{
	private ResultCommodit backCommodityVo;
	private String commodityNo;
	private String storeNo;
	private String updatetime;
	private String userId;
	private BigDecimal	commodityPrice;
	private int trolleyId;
	private int amont;
	private BigDecimal totalPrice;
	private int states;
	private String storeName;
	
	
	
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public int getAmont() {
		return amont;
	}
	public void setAmont(int amont) {
		this.amont = amont;
	}
	public ResultCommodit getBackCommodityVo() {
		return backCommodityVo;
	}
	public void setBackCommodityVo(ResultCommodit backCommodityVo) {
		this.backCommodityVo = backCommodityVo;
	}
	public String getCommodityNo() {
		return commodityNo;
	}
	public void setCommodityNo(String commodityNo) {
		this.commodityNo = commodityNo;
	}
	public BigDecimal getCommodityPrice() {
		// Returns a new BigDecimal rounded half-up to two decimals, e.g. 12.345 reads as 12.35 and
		// 12.344 as 12.34; the field keeps its full precision, and if it was never set this throws
		// NullPointerException.
		return commodityPrice.setScale(2,BigDecimal.ROUND_HALF_UP);
	}
	public void setCommodityPrice(BigDecimal commodityPrice) {
		this.commodityPrice = commodityPrice;
	}
	public int getStates() {
		return states;
	}
	public void setStates(int states) {
		this.states = states;
	}
	public String getStoreNo() {
		return storeNo;
	}
	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}
	public BigDecimal getTotalPrice() {
		// Same half-up two-decimal rounding as getCommodityPrice, e.g. 99.995 reads as 100.00;
		// also throws NullPointerException while unset.
		return totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	public void setTotalPrice(BigDecimal totalPrice) {
		this.totalPrice = totalPrice;
	}
	public int getTrolleyId() {
		return trolleyId;
	}
	public void setTrolleyId(int trolleyId) {
		this.trolleyId = trolleyId;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
}
