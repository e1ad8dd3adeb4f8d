/*
 * Response holding a code and a list of DoctorTimeSomeday entries, null until set by setPlan.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.DoctorTimeSomeday;

import java.util.List;

public class DoctorTimeVo extends AbstractMessage {

	private List<DoctorTimeSomeday> plan;

	public List<DoctorTimeSomeday> getPlan() {
		return plan;
	}

	public void setPlan(List<DoctorTimeSomeday> plan) {
		this.plan = plan;
	}
}
