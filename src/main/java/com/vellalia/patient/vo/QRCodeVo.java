/*
 * Extends AbstractMessage with a single qrcode string, stored and returned as is.
 */
package com.vellalia.patient.vo;

public class QRCodeVo extends AbstractMessage {

	private String qrcode;

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
}
