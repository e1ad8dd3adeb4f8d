/*
 * Holds a patient's profile: id, name, gender, birthday, height, weight, phone, allergies and an
 * updatedTime, all through plain getters and setters with no checks.
 */
package com.vellalia.patient.entity;

import java.util.Date;

public class Patient {

	private String id;
	private String realName;
	private String gender;
	/**
	 * Kept as a String, not a Date; parse it first, for example with DateUtil.strToDate, before
	 * passing it to DateUtil.getAge.
	 */
	private String birthday;
	/**
	 * height and weight are ints and read zero until set, so zero cannot be told apart from unset.
	 */
	private int height;
	private int weight;
	private String phone;
	private String allergies;
	/**
	 * Stores the given Date object itself, so later changes to that object show here.
	 */
	private Date updatedTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAllergies() {
		return allergies;
	}

	public void setAllergies(String allergies) {
		this.allergies = allergies;
	}

	public Date getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(Date updatedTime) {
		this.updatedTime = updatedTime;
	}
}
