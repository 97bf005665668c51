/*
 * One wallet record: an int extract-type code, a remark, an amount and a creation time string.
 */
package com.dorrorio.swd.bean;

import java.math.BigDecimal;

/**
 * 钱包记录
 */
public class Record {
	private int extractType;
	private String remark;
	private BigDecimal money;
	private String createtime;

	public int getExtractType() {
		return extractType;
	}
	public void setExtractType(int extractType) {
		this.extractType = extractType;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public BigDecimal getMoney() {
		// Rounds to two places half-up on each read. For example, 7.005 gives 7.01 and 7 gives
		// 7.00, which RecordAdapter then prints before 元.
		return money.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	public void setMoney(BigDecimal money) {
		this.money = money;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
