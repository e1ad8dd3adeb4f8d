/*
 * Holds one medical record entry: its id, the patientId it belongs to, the complaint text, an int
 * result and two Dates, next and updateTime.
 */
package com.vellalia.patient.entity;

import java.util.Date;

public class Record {

	private String id;
	private String patientId;
	private String complain;
	/**
	 * A plain int code; no values are given meaning here, and it defaults to zero.
	 */
	private int result;
	private Date next;
	private Date updateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getComplain() {
		return complain;
	}

	public void setComplain(String complain) {
		this.complain = complain;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public Date getNext() {
		return next;
	}

	public void setNext(Date next) {
		this.next = next;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
