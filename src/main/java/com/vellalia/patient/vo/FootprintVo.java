/*
 * Response message that extends AbstractMessage with a footmark list of DoctorInfo entries, stored
 * and returned by reference.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.DoctorInfo;

import java.util.List;

public class FootprintVo extends AbstractMessage {

	private List<DoctorInfo> footmark;

	public List<DoctorInfo> getFootmark() {
		return footmark;
	}

	public void setFootmark(List<DoctorInfo> footmark) {
		this.footmark = footmark;
	}
}
