/*
 * Response holding a code and a list of UnfinishedOrder entries, null until set by setOrders.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.UnfinishedOrder;

import java.util.List;

public class CheckUserOrderVo extends AbstractMessage {

	private List<UnfinishedOrder> orders;

	public List<UnfinishedOrder> getOrders() {
		return orders;
	}

	public void setOrders(List<UnfinishedOrder> orders) {
		this.orders = orders;
	}
}
