/*
 * Holds one list row: a title, a date kept as text, an exact BigDecimal price and a boolean flag.
 */
package com.vellalia.patient.entity;

import java.math.BigDecimal;

public class Records {

	private String title;
	private String date;
	private BigDecimal price;
	private boolean flag;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	/**
	 * This boolean getter follows the is-prefix bean form, so the property is named flag.
	 */
	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
