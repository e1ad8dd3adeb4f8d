/*
 * Extends AbstractMessage with a single PatientCaseHistory held in case_history, whose snake_case
 * name carries through to its getter and setter.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.PatientCaseHistory;

public class PatientCaseVo extends AbstractMessage {

	private PatientCaseHistory case_history;

	public PatientCaseHistory getCase_history() {
		return case_history;
	}

	public void setCase_history(PatientCaseHistory case_history) {
		this.case_history = case_history;
	}
}
