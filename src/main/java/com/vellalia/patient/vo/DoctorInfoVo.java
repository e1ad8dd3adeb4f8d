/*
 * Response holding a code and a single DoctorInfo, null until set.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.DoctorInfo;

public class DoctorInfoVo extends AbstractMessage {

	private DoctorInfo doctor;

	public DoctorInfo getDoctor() {
		return doctor;
	}

	public void setDoctor(DoctorInfo doctor) {
		this.doctor = doctor;
	}
}
