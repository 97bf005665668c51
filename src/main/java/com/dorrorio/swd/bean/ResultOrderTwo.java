/*
 * Another order shape that wraps the product in a BackCommodity, which holds one CommodityInfo,
 * and stores totalPrice as a primitive double. It adds an int deliveryTime and a String
 * createTime, lacks the storeName that ResultOrder has, and otherwise carries the same order,
 * store, quantity, payment, invoice, delivery and state fields through plain pass-through
 * accessors.
 */
package com.dorrorio.swd.bean;

import java.io.Serializable;

public class ResultOrderTwo implements Serializable{

	
	private BackCommodity backCommodityVo;
	
	private String commodityNo;
	/**
	 * A double rather than a BigDecimal, so values use binary floating point with no rounding: 0.1
	 * + 0.2 stored here reads back as 0.30000000000000004. An unset value reads as 0.0 instead of
	 * throwing.
	 */
	private double totalPrice;
	
	/**
	 * An int whose unit or encoding is decided by whoever sets it; it defaults to 0.
	 */
	private int deliveryTime;
    private int deliveryType;
    private int invoiceType;
    private String consumeno;
    private int payment;
    private int states;
    private String storeNo;
    private int amont;
    /**
     * As in ResultOrder, the getter returns the stored array itself, not a copy.
     */
    private Constant[] constantPos;
    private String orderno;
    private int orderId;
    private String createTime;
	public int getAmont() {
		return amont;
	}
	public void setAmont(int amont) {
		this.amont = amont;
	}
	public BackCommodity getBackCommodityVo() {
		return backCommodityVo;
	}
	public void setBackCommodityVo(BackCommodity backCommodityVo) {
		this.backCommodityVo = backCommodityVo;
	}
	public String getCommodityNo() {
		return commodityNo;
	}
	public void setCommodityNo(String commodityNo) {
		this.commodityNo = commodityNo;
	}
	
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
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getDeliveryTime() {
		return deliveryTime;
	}
	public void setDeliveryTime(int deliveryTime) {
		this.deliveryTime = deliveryTime;
	}
	public int getDeliveryType() {
		return deliveryType;
	}
	public void setDeliveryType(int deliveryType) {
		this.deliveryType = deliveryType;
	}
	public int getInvoiceType() {
		return invoiceType;
	}
	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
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
	public double getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

}
