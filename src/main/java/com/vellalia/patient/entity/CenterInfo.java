/*
 * Holds a BigDecimal balance, null until set, and an int count that defaults to 0, behind plain
 * accessors.
 */
package com.vellalia.patient.entity;

import java.math.BigDecimal;

public class CenterInfo {

	private BigDecimal balance;
	private int count;

	public BigDecimal getBalance() {
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
