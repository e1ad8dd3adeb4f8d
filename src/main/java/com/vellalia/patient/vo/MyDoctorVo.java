/*
 * Extends AbstractMessage with one list of MyDoctorInfoExtend entries; the setter stores the
 * reference and the getter returns it.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.MyDoctorInfoExtend;

import java.util.List;

public class MyDoctorVo extends AbstractMessage {

	private List<MyDoctorInfoExtend> list;

	public List<MyDoctorInfoExtend> getList() {
		return list;
	}

	public void setList(List<MyDoctorInfoExtend> list) {
		this.list = list;
	}
}
