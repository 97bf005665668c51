/*
 * User profile data: string id, username, phone, portrait, sex, address, grades, mail and school,
 * plus int age and role. The class has only plain getters and setters, and no field is checked or
 * derived. The int fields default to 0 when never set, so a 0 age or role cannot be told apart
 * from a missing value. sex is a free string, not a fixed set of values.
 */
package com.dorrorio.swd.bean;

/**
 * 用户
 */
public class User {
	private String id;
	private String username;
	private String phone;
	private String portrait;
	private String sex;
	private int age;
	/**
	 * An int code; what each role value means is defined outside this class.
	 */
	private int role;
	private String address;
	private String grades;
	private String mail;
	private String school;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPortrait() {
		return portrait;
	}
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public int getRole() {
		return role;
	}
	public void setRole(int role) {
		this.role = role;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getGrades() {
		return grades;
	}
	public void setGrades(String grades) {
		this.grades = grades;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getSchool() {
		return school;
	}
	public void setSchool(String school) {
		this.school = school;
	}
}
