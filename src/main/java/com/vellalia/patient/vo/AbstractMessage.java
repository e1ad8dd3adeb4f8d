/*
 * Base for most response objects below, holding a single integer code.
 */
package com.vellalia.patient.vo;

public class AbstractMessage {

	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
