/*
 * Extends AbstractMessage with an account's records list, a balance and a goods_id string; the
 * three fields are independent and stay null until set.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.Records;

import java.math.BigDecimal;
import java.util.List;

public class UserAccountVo extends AbstractMessage {

	private List<Records> records;
	/**
	 * BigDecimal keeps the balance as an exact decimal, so amounts carry no binary floating-point
	 * rounding.
	 */
	private BigDecimal balance;
	private String goods_id;

	public List<Records> getRecords() {
		return records;
	}

	public void setRecords(List<Records> records) {
		this.records = records;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
}
