/*
 * Product view held by Cart and ResultOrder as backCommodityVo: a price, a Constant list, a
 * CommodityInfo and picture strings, with the lists kept by reference.
 */
package com.dorrorio.swd.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ResultCommodit implements Serializable{
	private BigDecimal price;
	private List<Constant>  commodityConstant;
	private CommodityInfo commodityInfoPo;
	private List<String> pictures;
	
	
	public BigDecimal getPrice() {
		// Rounded half-up to two places on read, e.g. 0.125 gives 0.13; NullPointerException if
		// price is unset.
		return price.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	public List<Constant> getCommodityConstant() {
		return commodityConstant;
	}
	public void setCommodityConstant(List<Constant> commodityConstant) {
		this.commodityConstant = commodityConstant;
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
	
}
