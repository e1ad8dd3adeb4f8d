/*
 * Holds an id and a phone string, with plain getters and setters and no logic.
 */
package com.vellalia.patient.entity;

public class Login {

	private String id;
	private String phone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
