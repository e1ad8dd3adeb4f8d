/*
 * Groups disease entries: an id and a name with a list of DiseaseChild entries, using fields and
 * accessors whose names keep underscores.
 */
package com.vellalia.patient.entity;

import java.util.List;

public class Disease {

	private String disease_id;
	private String disease_name;
	/**
	 * Held by reference and null until set.
	 */
	private List<DiseaseChild> disease_child;

	public String getDisease_id() {
		return disease_id;
	}

	public void setDisease_id(String disease_id) {
		this.disease_id = disease_id;
	}

	public String getDisease_name() {
		return disease_name;
	}

	public void setDisease_name(String disease_name) {
		this.disease_name = disease_name;
	}

	public List<DiseaseChild> getDisease_child() {
		return disease_child;
	}

	public void setDisease_child(List<DiseaseChild> disease_child) {
		this.disease_child = disease_child;
	}
}
