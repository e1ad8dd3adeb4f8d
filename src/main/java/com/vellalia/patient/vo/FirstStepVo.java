/*
 * Adds a single order id string to the AbstractMessage response it extends.
 */
package com.vellalia.patient.vo;

public class FirstStepVo extends AbstractMessage {

	private String orderId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
