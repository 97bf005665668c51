/*
 * One announcement: title, content and creation time as strings. MessageAdapter binds all three to
 * a list row without formatting.
 */
package com.dorrorio.swd.bean;

/**
 * 公告信息
 */
public class MessageInfo {
	private String title;
	private String content;
	private String createtime;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
