/*
 * Extends AbstractMessage with a list of CaseMedia and one Record; both are null until their
 * setters run, and the getters return the stored references.
 */
package com.vellalia.patient.entity;

import com.vellalia.patient.vo.AbstractMessage;

import java.util.List;

public class CaseInfo extends AbstractMessage {
	
	private List<CaseMedia> medicalResult;
	private Record medical_record;
   
	public List<CaseMedia> getMedicalResult() {
		return medicalResult;
	}
	public void setMedicalResult(List<CaseMedia> medicalResult) {
		this.medicalResult = medicalResult;
	}
	public Record getMedical_record() {
		return medical_record;
	}
	public void setMedical_record(Record medical_record) {
		this.medical_record = medical_record;
	}
 
}
