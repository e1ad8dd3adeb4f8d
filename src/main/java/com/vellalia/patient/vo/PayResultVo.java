/*
 * Holds only an int payment flag and, unlike most messages here, does not extend AbstractMessage.
 */
package com.vellalia.patient.vo;

/**
 * 支付、购买结果（pay.ap, buy.ap）：order_pay 0 未支付，1 已支付
 */
public class PayResultVo {

	private int order_pay;

	public int getOrder_pay() {
		return order_pay;
	}

	public void setOrder_pay(int order_pay) {
		this.order_pay = order_pay;
	}
}
