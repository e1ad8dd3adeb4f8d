/*
 * Holds a list of MedicalRecord wrappers, each of which holds one Record.
 */
package com.vellalia.patient.entity;

import java.util.List;

public class PatientCaseHistory {

	private List<MedicalRecord> records;

	public List<MedicalRecord> getRecords() {
		return records;
	}

	public void setRecords(List<MedicalRecord> records) {
		this.records = records;
	}
}
