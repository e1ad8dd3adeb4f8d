/*
 * Holds only the id string of one order, nothing else.
 */
package com.vellalia.patient.entity;

public class UnfinishedOrder {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
