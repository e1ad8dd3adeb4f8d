/*
 * Groups one day string with its list of DoctorTimeItem segments; both stay null until set, and
 * the getter returns the stored list.
 */
package com.vellalia.patient.entity;

import java.util.List;

public class DoctorTimeSomeday {
 
	private String day;
	private List<DoctorTimeItem> segments;
 
	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public List<DoctorTimeItem> getSegments() {
		return segments;
	}

	public void setSegments(List<DoctorTimeItem> segments) {
		this.segments = segments;
	}
}
