/*
 * Extends AbstractMessage with a single list of Patient entries, stored and returned unchanged.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.Patient;

import java.util.List;

public class MakeStartVo extends AbstractMessage {

	private List<Patient> list;

	public List<Patient> getList() {
		return list;
	}

	public void setList(List<Patient> list) {
		this.list = list;
	}
}
