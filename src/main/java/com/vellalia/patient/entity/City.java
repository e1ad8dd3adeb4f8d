/*
 * Pairs a city name string with a code string through plain accessors, stored as given.
 */
package com.vellalia.patient.entity;

public class City {

	private String city;
	private String code;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
