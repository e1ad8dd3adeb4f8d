/*
 * Wraps a list of ScanningGoods under the field goods; it stands alone and does not extend
 * AbstractMessage.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.ScanningGoods;

import java.util.List;

/**
 * 医生商品列表（listDoctorGoods.ap, scan.ap）
 */
public class ScanningGoodsVo {

	private List<ScanningGoods> goods;

	public List<ScanningGoods> getGoods() {
		return goods;
	}

	public void setGoods(List<ScanningGoods> goods) {
		this.goods = goods;
	}
}
