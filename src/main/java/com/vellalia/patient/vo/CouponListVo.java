/*
 * Holder for a list of Coupon entries; unlike its neighbours it does not extend AbstractMessage,
 * so it has no code.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.Coupon;

import java.util.List;

/**
 * 我的优惠券（getCoupon.ap）
 */
public class CouponListVo {

	private List<Coupon> list;

	public List<Coupon> getList() {
		return list;
	}

	public void setList(List<Coupon> list) {
		this.list = list;
	}
}
