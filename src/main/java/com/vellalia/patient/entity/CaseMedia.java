/*
 * Holds a single media url string behind a getter and setter.
 */
package com.vellalia.patient.entity;

public class CaseMedia {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
