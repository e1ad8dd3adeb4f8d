/*
 * Extends AbstractMessage with a list of Patient entries held in the field patient, set and read
 * directly.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.Patient;

import java.util.List;

public class PatientVo extends AbstractMessage {

	private List<Patient> patient;

	public List<Patient> getPatient() {
		return patient;
	}

	public void setPatient(List<Patient> patient) {
		this.patient = patient;
	}
}
