/*
 * One line of an order being confirmed. It holds the buyer, the payment and invoice codes, the
 * store, the product, the cart entry, a display name and picture, the unit price, the quantity,
 * the total and the chosen attributes. It is Serializable, so a list of these can pass between
 * screens. Because the field names double as JSON keys, renaming a field changes the submitted
 * data.
 */
package com.dorrorio.swd.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 确认订单的商品，字段名即提交的 orderList 的 JSON 名
 */
public class OrderInfo implements Serializable {
	private String userId;
	/**
	 * The payment and invoiceType codes are plain ints; the meaning of each value is decided
	 * outside this class.
	 */
	private int payment;
	private int invoiceType;
	private String storeNo;
	private String storeName;
	private String commodityNo;
	private String trolleyId;
	private String monicker;
	private String picture;
	/**
	 * BigDecimal keeps decimal amounts exact, where double would not.
	 */
	private BigDecimal price;
	/**
	 * The field name is also its JSON key, so it must stay spelled as it is.
	 */
	private int amont;
	private BigDecimal totalPrice;
	private List<Constant> commodityConstant;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public int getPayment() {
		return payment;
	}
	public void setPayment(int payment) {
		this.payment = payment;
	}
	public int getInvoiceType() {
		return invoiceType;
	}
	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}
	public String getStoreNo() {
		return storeNo;
	}
	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getCommodityNo() {
		return commodityNo;
	}
	public void setCommodityNo(String commodityNo) {
		this.commodityNo = commodityNo;
	}
	public String getTrolleyId() {
		return trolleyId;
	}
	public void setTrolleyId(String trolleyId) {
		this.trolleyId = trolleyId;
	}
	public String getMonicker() {
		return monicker;
	}
	public void setMonicker(String monicker) {
		this.monicker = monicker;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public BigDecimal getPrice() {
		// Rounds to two places half-up on every read while the field keeps full precision. A
		// stored 3.456 reads as 3.46, and 2.5 reads as 2.50.
		return price.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	public int getAmont() {
		return amont;
	}
	public void setAmont(int amont) {
		this.amont = amont;
	}
	public BigDecimal getTotalPrice() {
		// Same rounding as getPrice. The total is stored as set, not recomputed from price and
		// quantity, so whoever sets it keeps the two consistent.
		return totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	public void setTotalPrice(BigDecimal totalPrice) {
		this.totalPrice = totalPrice;
	}
	public List<Constant> getCommodityConstant() {
		return commodityConstant;
	}
	public void setCommodityConstant(List<Constant> commodityConstant) {
		this.commodityConstant = commodityConstant;
	}
}
