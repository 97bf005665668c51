/*
 * Serializable holder for one product's identity and text: genus id, product number, name, a
 * detailed description and an introduction. All five fields are strings with plain getters and
 * setters, and nothing is parsed or checked. Being Serializable, the whole object can be passed
 * between components in one piece.
 */
package com.dorrorio.swd.bean;

import java.io.Serializable;

/**
 * 商品信息
 */
public class CommodityInfo implements Serializable {
	private String genusId;
	private String commodityNo;
	private String commodityName;
	private String commodityDetailed;
	private String commodityIntroduce;

	public String getGenusId() {
		return genusId;
	}
	public void setGenusId(String genusId) {
		this.genusId = genusId;
	}
	public String getCommodityNo() {
		return commodityNo;
	}
	public void setCommodityNo(String commodityNo) {
		this.commodityNo = commodityNo;
	}
	public String getCommodityName() {
		return commodityName;
	}
	public void setCommodityName(String commodityName) {
		this.commodityName = commodityName;
	}
	public String getCommodityDetailed() {
		return commodityDetailed;
	}
	public void setCommodityDetailed(String commodityDetailed) {
		this.commodityDetailed = commodityDetailed;
	}
	public String getCommodityIntroduce() {
		return commodityIntroduce;
	}
	public void setCommodityIntroduce(String commodityIntroduce) {
		this.commodityIntroduce = commodityIntroduce;
	}
}
