/*
 * One order with its ResultCommodit product view, commodity and order numbers, an int orderId,
 * store number and name, quantity, total price, int codes for delivery type, invoice type, payment
 * and state, a consume code, and an array of Constant. Compared with ResultOrderTwo, it holds a
 * ResultCommodit instead of a BackCommodity, keeps totalPrice as a BigDecimal, and has no
 * deliveryTime or createTime.
 */
package com.dorrorio.swd.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class ResultOrder  implements Serializable{
	private ResultCommodit backCommodityVo;

	private String commodityNo;
	private BigDecimal totalPrice;

	private int deliveryType;
	private String consumeno;
	private int invoiceType;
	private int payment;
	private int states;
	private String storeName;
	private int orderId;
	private String storeNo;
	private int amont;
	private String orderno;
	/**
	 * The array is stored and returned as the same reference, so editing its elements through the
	 * getter changes this order.
	 */
	private Constant[] constantPos;
	
	public Constant[] getConstantPos() {
		return constantPos;
	}

	public void setConstantPos(Constant[] constantPos) {
		this.constantPos = constantPos;
	}

	public String getConsumeno() {
		return consumeno;
	}

	public void setConsumeno(String consumeno) {
		this.consumeno = consumeno;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public int getDeliveryType() {
		return deliveryType;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setDeliveryType(int deliveryType) {
		this.deliveryType = deliveryType;
	}

	public int getOrderId() {
		return orderId;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public int getAmont() {
		return amont;
	}

	public void setAmont(int amont) {
		this.amont = amont;
	}

	public String getCommodityNo() {
		return commodityNo;
	}

	public void setCommodityNo(String commodityNo) {
		this.commodityNo = commodityNo;
	}


	public int getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}

	public int getPayment() {
		return payment;
	}

	public void setPayment(int payment) {
		this.payment = payment;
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
		// Rounds half-up to two places on read, e.g. 19.999 gives 20.00; NullPointerException if
		// totalPrice was never set.
		return totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	public void setTotalPrice(BigDecimal totalPrice) {
		this.totalPrice = totalPrice;
	}

	public ResultCommodit getBackCommodityVo() {
		return backCommodityVo;
	}

	public void setBackCommodityVo(ResultCommodit backCommodityVo) {
		this.backCommodityVo = backCommodityVo;
	}

	
}
