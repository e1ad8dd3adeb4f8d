/*
 * Extends AbstractMessage with one token string, read and written through plain accessors.
 */
package com.vellalia.patient.vo;

public class QiNiuTokenVo extends AbstractMessage {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
