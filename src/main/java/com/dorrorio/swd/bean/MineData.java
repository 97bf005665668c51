/*
 * Groups the counts nopayOrder, waitOrder, collectionNum, browseNum, integralNum and couponNum
 * with a money amount, all plain ints except money. Fields are declared between methods, which has
 * no effect on behaviour.
 */
package com.dorrorio.swd.bean;

import java.math.BigDecimal;

public class MineData {
	private int nopayOrder;
	private int waitOrder;
	
	private int collectionNum;
	private int browseNum;
	
	public int getBrowseNum() {
		return browseNum;
	}

	public void setBrowseNum(int browseNum) {
		this.browseNum = browseNum;
	}

	private BigDecimal money;
	private int integralNum;
	
public int getCollectionNum() {
		return collectionNum;
	}

	public void setCollectionNum(int collectionNum) {
		this.collectionNum = collectionNum;
	}

	private int couponNum;

	public int getNopayOrder() {
		return nopayOrder;
	}

	public void setNopayOrder(int nopayOrder) {
		this.nopayOrder = nopayOrder;
	}

	public int getWaitOrder() {
		return waitOrder;
	}

	public void setWaitOrder(int waitOrder) {
		this.waitOrder = waitOrder;
	}

	public BigDecimal getMoney() {
		// Returns money rounded half-up to two decimals, e.g. 3.14159 reads as 3.14; throws
		// NullPointerException while money is unset, even though every int count defaults to 0.
		return money.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public int getIntegralNum() {
		return integralNum;
	}

	public void setIntegralNum(int integralNum) {
		this.integralNum = integralNum;
	}

	public int getCouponNum() {
		return couponNum;
	}

	public void setCouponNum(int couponNum) {
		this.couponNum = couponNum;
	}
	
}
