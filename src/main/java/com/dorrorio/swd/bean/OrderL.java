/*
 * One order line as displayed: genus name and id, commodity style, quantity, unit price, picture
 * URL, store number, name and address, order and commodity numbers, a consume code, a creation
 * time, and two int codes, state and logisticState. It is Serializable. Only commodityprice is
 * processed, rounded on read; every other accessor returns exactly what was set.
 */
package com.dorrorio.swd.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderL implements Serializable{
	  private String genusname; //酒品名称：  
	  private String commoditystyle; //商品规格：
	  private int amont; //  数量 ：
	  private String storeaddress; // 店铺地址：
	  private BigDecimal commodityprice;//单价：
	  private String pictureurl; // 商品图片：
	  private String orderno; //订单编号：
	  /**
	   * The meaning of the int values is not fixed in this class; the setter accepts any int, and
	   * the default is 0.
	   */
	  private int state;
	  /**
	   * Stored as a String, so no date parsing or ordering happens here.
	   */
	  private String createtime; // 交易时间：
	  private String commodityno; //商品编号：
	  private String consumeno; // 消费码：
	  private String storeNo;
	  private String genusId;
	  private String storename;
	  /**
	   * Kept separately from state; both default to 0 and are set independently.
	   */
	  private int logisticState;
	public int getLogisticState() {
		return logisticState;
	}
	public void setLogisticState(int logisticState) {
		this.logisticState = logisticState;
	}
	public String getGenusId() {
		return genusId;
	}
	public void setGenusId(String genusId) {
		this.genusId = genusId;
	}
	public String getStoreNo() {
		return storeNo;
	}
	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}
	public int getAmont() {
		return amont;
	}
	public void setAmont(int amont) {
		this.amont = amont;
	}
	public String getCommodityno() {
		return commodityno;
	}
	public void setCommodityno(String commodityno) {
		this.commodityno = commodityno;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public BigDecimal getCommodityprice() {
		// Rounds the unit price half-up to two places on each read, e.g. 5.125 becomes 5.13; the
		// stored value keeps its own scale, and a never-set price throws NullPointerException.
		return commodityprice.setScale(2,BigDecimal.ROUND_HALF_UP);
	}
	public void setCommodityprice(BigDecimal commodityprice) {
		this.commodityprice = commodityprice;
	}
	public String getCommoditystyle() {
		return commoditystyle;
	}
	public void setCommoditystyle(String commoditystyle) {
		this.commoditystyle = commoditystyle;
	}
	public String getConsumeno() {
		return consumeno;
	}
	public void setConsumeno(String consumeno) {
		this.consumeno = consumeno;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getGenusname() {
		return genusname;
	}
	public void setGenusname(String genusname) {
		this.genusname = genusname;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getPictureurl() {
		return pictureurl;
	}
	public void setPictureurl(String pictureurl) {
		this.pictureurl = pictureurl;
	}
	public String getStoreaddress() {
		return storeaddress;
	}
	public void setStoreaddress(String storeaddress) {
		this.storeaddress = storeaddress;
	}
	public String getStorename() {
		return storename;
	}
	public void setStorename(String storename) {
		this.storename = storename;
	}
	  
}
