/*
 * Holds one uniform entry: its name and image address, the height and three measurements as
 * strings, and sex as an int code. Nothing is validated here. flag is stored separately from the
 * measurements, so keeping the two in step is left to the caller.
 */
package com.dorrorio.swd.activity.home.gp.bean;

import java.io.Serializable;

/**
 * 校服：名称和图片来自服务器，身高、性别（1 男，2 女）和三围由用户填写，flag 表示填了三围
 */
public class Uniform implements Serializable {
	private String uniformsName;
	private String uniformsUrl;
	private String bodyHeight;
	/**
	 * The int defaults to 0 when unset, which is neither of the two codes.
	 */
	private int sex;
	private String bust;
	private String waistline;
	private String hipline;
	/**
	 * false until setFlag is called.
	 */
	private boolean flag;

	public String getUniformsName() {
		return uniformsName;
	}
	public void setUniformsName(String uniformsName) {
		this.uniformsName = uniformsName;
	}
	public String getUniformsUrl() {
		return uniformsUrl;
	}
	public void setUniformsUrl(String uniformsUrl) {
		this.uniformsUrl = uniformsUrl;
	}
	public String getBodyHeight() {
		return bodyHeight;
	}
	public void setBodyHeight(String bodyHeight) {
		this.bodyHeight = bodyHeight;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getBust() {
		return bust;
	}
	public void setBust(String bust) {
		this.bust = bust;
	}
	public String getWaistline() {
		return waistline;
	}
	public void setWaistline(String waistline) {
		this.waistline = waistline;
	}
	public String getHipline() {
		return hipline;
	}
	public void setHipline(String hipline) {
		this.hipline = hipline;
	}
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
