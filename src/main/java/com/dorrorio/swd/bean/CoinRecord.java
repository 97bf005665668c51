/*
 * One coin record: a creation time string, a state code and a count. num is an int, so amounts are
 * whole coins.
 */
package com.dorrorio.swd.bean;

/**
 * 沃币记录，state 1 获得，2 支出
 */
public class CoinRecord {
	private String createtime;
	private int state;
	private int num;

	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
}
