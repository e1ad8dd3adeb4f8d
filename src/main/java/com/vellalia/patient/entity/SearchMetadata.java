/*
 * Holds one search result for a doctor: id, realName, favicon, jobtitle, hospital, departmentName,
 * a float price, an int stock and goodsId. It shares realName, jobtitle, hospital, price, stock
 * and goodsId with DoctorInfo. It names the picture favicon and the department departmentName, and
 * it has no media or introduce fields.
 */
package com.vellalia.patient.entity;

public class SearchMetadata {

	private String id;
	private String realName;
	private String favicon;
	private String jobtitle;
	private String hospital;
	private String departmentName;
	/**
	 * A float like DoctorInfo's price, so values can be copied between the two without conversion.
	 */
	private float price;
	private int stock;
	private String goodsId;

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

	public String getFavicon() {
		return favicon;
	}

	public void setFavicon(String favicon) {
		this.favicon = favicon;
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

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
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
}
