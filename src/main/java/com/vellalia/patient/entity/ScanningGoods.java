/*
 * Holds one goods line: an id, a name, an exact BigDecimal barginPrice and an int amount, which
 * default to null and zero.
 */
package com.vellalia.patient.entity;

import java.math.BigDecimal;

public class ScanningGoods {

	private String id;
	private String name;
	/**
	 * Spelled barginPrice in the accessors too, so callers must use that spelling.
	 */
	private BigDecimal barginPrice;
	private int amount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getBarginPrice() {
		return barginPrice;
	}

	public void setBarginPrice(BigDecimal barginPrice) {
		this.barginPrice = barginPrice;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
}
