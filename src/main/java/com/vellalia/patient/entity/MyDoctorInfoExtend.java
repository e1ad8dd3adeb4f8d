/*
 * Serializable bean carrying one doctor's profile fields plus a list of MyDoctorMedia. It has only
 * paired getters and setters with no validation, so every value is stored exactly as given and
 * read back unchanged.
 */
package com.vellalia.patient.entity;

import java.io.Serializable;
import java.util.List;

public class MyDoctorInfoExtend implements Serializable {
	
	private String id; // 用户id(关注医生id)
	private String realName; // 医生用户真名
	private String departments; // 科室列表，多个科室逗号分割
	private String jobtitle; // 医生职称：住院医师、主治医师、副主任医师、主任医师
	private String hospital; // 所在医院(所属单位)
	private String icon; // 医生头像(小图)
	private String skilled; // 医生的专长
	/**
	 * price is a float, so a value such as 19.9 is held as the nearest binary float rather than
	 * exactly.
	 */
	private float price; // 问诊价格
	private int stock; // 库存
	private String goodsId; // 商品id
	/**
	 * Like stock, manTime and duration, this primitive reads as 0 when never set.
	 */
	private int concernCount;// 关注人数
	private long manTime;// 回复时间
	/**
	 * media is the only collection field; serializing this object also serializes the list and
	 * each element, which fails with NotSerializableException if an element's class is not
	 * Serializable.
	 */
	private List<MyDoctorMedia> media;
	private int duration;// 服务时长
	private String introduce;//自我介绍

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getRealName() {
		return realName;
	}

	public void setDepartments(String departments) {
		this.departments = departments;
	}

	public String getDepartments() {
		return departments;
	}

	public void setJobtitle(String jobtitle) {
		this.jobtitle = jobtitle;
	}

	public String getJobtitle() {
		return jobtitle;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getHospital() {
		return hospital;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public void setSkilled(String skilled) {
		this.skilled = skilled;
	}

	public String getSkilled() {
		return skilled;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getPrice() {
		return price;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public int getStock() {
		return stock;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setConcernCount(int concernCount) {
		this.concernCount = concernCount;
	}

	public int getConcernCount() {
		return concernCount;
	}

	public void setManTime(long manTime) {
		this.manTime = manTime;
	}

	public long getManTime() {
		return manTime;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDuration() {
		return duration;
	}

	public void setMedia(List<MyDoctorMedia> media) {
		this.media = media;
	}

	public List<MyDoctorMedia> getMedia() {
		return media;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getIntroduce() {
		return introduce;
	}

}
