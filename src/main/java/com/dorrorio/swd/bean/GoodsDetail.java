/*
 * Carries the data for one product detail: pictures, a price and a realPrice, the CommodityInfo
 * record, an amount string, a genus name, Constant values in two shapes, and an int collection
 * value. Lists and the map are stored and returned by reference, so changes made through a getter
 * affect this object. Both prices round on read.
 */
package com.dorrorio.swd.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 商品详情
 * 
 *
 */
public class GoodsDetail  implements Serializable{
	private List<String> pictures;
	private BigDecimal price;
	private CommodityInfo	commodityInfoPo;
	private String amout;
	private String genusName;
	/**
	 * Constants grouped under String keys, next to the flat commodityConstant list; nothing here
	 * keeps the two in step.
	 */
	private Map<String, List<Constant>> constant;
	private List<Constant> commodityConstant;
	private int collection;

	private BigDecimal realPrice;
	
	public BigDecimal getRealPrice() {
		// Rounds half-up to two places on each read, e.g. 7.005 reads as 7.01; throws
		// NullPointerException if realPrice was never set.
		return realPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	public void setRealPrice(BigDecimal realPrice) {
		this.realPrice = realPrice;
	}
	
	public List<Constant> getCommodityConstant() {
		return commodityConstant;
	}
	public int getCollection() {
		return collection;
	}
	public void setCollection(int collection) {
		this.collection = collection;
	}
	public void setCommodityConstant(List<Constant> commodityConstant) {
		this.commodityConstant = commodityConstant;
	}
	public Map<String, List<Constant>> getConstant() {
		return constant;
	}
	public void setConstant(Map<String, List<Constant>> constant) {
		this.constant = constant;
	}
	public String getGenusName() {
		return genusName;
	}
	public void setGenusName(String genusName) {
		this.genusName = genusName;
	}
	public String getAmout() {
		return amout;
	}
	public void setAmout(String amout) {
		this.amout = amout;
	}
	public CommodityInfo getCommodityInfoPo() {
		return commodityInfoPo;
	}
	public void setCommodityInfoPo(CommodityInfo commodityInfoPo) {
		this.commodityInfoPo = commodityInfoPo;
	}
	public List<String> getPictures() {
		return pictures;
	}
	public void setPictures(List<String> pictures) {
		this.pictures = pictures;
	}
	public BigDecimal getPrice() {
		// Same rounding as getRealPrice; price and realPrice are independent, and neither is
		// computed from the other.
		return price.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	
}
