/*
 * Carries one doctor's profile as a plain bean with no logic. It holds text fields such as name,
 * department, hospital and introduction, a float price, an int stock and counters, a long manTime,
 * an int duration, a nested UserPoke and a list of DoctorMedia. Every getter returns the field as
 * stored. Until a setter runs, the strings, userPoke and media are null and the numbers are zero.
 */
package com.vellalia.patient.entity;

import java.util.List;

public class DoctorInfo {

	private String id;
	private String realName;
	private String departments;
	private String jobtitle;
	private String hospital;
	private String icon;
	private String skilled;
	/**
	 * Held as a float, while Records and ScanningGoods keep their prices as BigDecimal.
	 */
	private float price;
	private int stock;
	private String goodsId;
	private int concernCount;
	/**
	 * A long, unlike the int duration beside it; both default to zero.
	 */
	private long manTime;
	private int duration;
	private String introduce;
	/**
	 * Null until setUserPoke runs, so check getUserPoke() before reading its flag.
	 */
	private UserPoke userPoke;
	/**
	 * setMedia keeps the caller's list itself, so later changes to that list show through
	 * getMedia.
	 */
	private List<DoctorMedia> media;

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

	public String getDepartments() {
		return departments;
	}

	public void setDepartments(String departments) {
		this.departments = departments;
	}

	public String getJobtitle() {
		return jobtitle;
	}

	public void setJobtitle(String jobtitle) {
		this.jobtitle = jobtitle;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSkilled() {
		return skilled;
	}

	public void setSkilled(String skilled) {
		this.skilled = skilled;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public int getConcernCount() {
		return concernCount;
	}

	public void setConcernCount(int concernCount) {
		this.concernCount = concernCount;
	}

	public long getManTime() {
		return manTime;
	}

	public void setManTime(long manTime) {
		this.manTime = manTime;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public UserPoke getUserPoke() {
		return userPoke;
	}

	public void setUserPoke(UserPoke userPoke) {
		this.userPoke = userPoke;
	}

	public List<DoctorMedia> getMedia() {
		return media;
	}

	public void setMedia(List<DoctorMedia> media) {
		this.media = media;
	}
}
