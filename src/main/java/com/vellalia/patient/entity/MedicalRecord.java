/*
 * Wraps a single Record and is the element type of PatientCaseHistory.
 */
package com.vellalia.patient.entity;

public class MedicalRecord {

	private Record record;

	public Record getRecord() {
		return record;
	}

	public void setRecord(Record record) {
		this.record = record;
	}
}
