/*
 * Holds a country string and a code string, with plain getters and setters.
 */
package com.vellalia.patient.entity;

public class Loc {

	private String country;
	private String code;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
