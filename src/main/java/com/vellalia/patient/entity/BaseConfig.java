/*
 * Mutable holder for a config record: id, attr, val and version strings plus an int status, all
 * stored as given without validation.
 */
package com.vellalia.patient.entity;

public class BaseConfig {

	private String id;
	private String attr;
	private String val;
	private String version;
	/**
	 * Defaults to 0 until set.
	 */
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAttr() {
		return attr;
	}

	public void setAttr(String attr) {
		this.attr = attr;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
