/*
 * Mutable coupon record: code and name strings, int type, status, amount and used, BigDecimal
 * deductible and credit, and a Date end time. Accessors store and return values exactly as given,
 * with no range checks.
 */
package com.vellalia.patient.entity;

import java.math.BigDecimal;
import java.util.Date;

public class Coupon {

	private String code;
	private String name;
	private int type;
	private int status;
	private int amount;
	private int used;
	/**
	 * The money fields use BigDecimal, which avoids binary floating-point rounding; they stay null
	 * until set, while the int fields default to 0.
	 */
	private BigDecimal deductible;
	private BigDecimal credit;
	/**
	 * The Date reference is stored and returned as is, so a caller changing that object also
	 * changes this coupon's end time.
	 */
	private Date endTime;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getUsed() {
		return used;
	}

	public void setUsed(int used) {
		this.used = used;
	}

	public BigDecimal getDeductible() {
		return deductible;
	}

	public void setDeductible(BigDecimal deductible) {
		this.deductible = deductible;
	}

	public BigDecimal getCredit() {
		return credit;
	}

	public void setCredit(BigDecimal credit) {
		this.credit = credit;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
