/*
 * Response holding a code and a list of Disease entries, null until set by setDisease.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.Disease;

import java.util.List;

public class DiseasesVo extends AbstractMessage {

	private List<Disease> disease;

	public List<Disease> getDisease() {
		return disease;
	}

	public void setDisease(List<Disease> disease) {
		this.disease = disease;
	}
}
