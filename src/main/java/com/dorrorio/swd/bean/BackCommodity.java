/*
 * Serializable wrapper around one CommodityInfo reference; the getter returns exactly what the
 * setter stored, or null.
 */
package com.dorrorio.swd.bean;

import java.io.Serializable;

public class BackCommodity  implements Serializable{
	private CommodityInfo commodityInfoPo;

	public CommodityInfo getCommodityInfoPo() {
		return commodityInfoPo;
	}

	public void setCommodityInfoPo(CommodityInfo commodityInfoPo) {
		this.commodityInfoPo = commodityInfoPo;
	}
}
