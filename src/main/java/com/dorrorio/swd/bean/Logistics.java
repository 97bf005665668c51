/*
 * One logistics status entry: an int state code, the handling employee's name, the store name, a
 * phone number and a creation time. Which state values exist is not defined here. The string
 * fields are held exactly as they are set.
 */
package com.dorrorio.swd.bean;

/**
 * 物流状态
 */
public class Logistics {
	private int state;
	private String empname;
	private String storeName;
	private String phone;
	private String createtime;

	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getEmpname() {
		return empname;
	}
	public void setEmpname(String empname) {
		this.empname = empname;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
