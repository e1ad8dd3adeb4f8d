/*
 * Holds a name, a start string and a title; VideoParam carries one as its attach field.
 */
package com.vellalia.patient.entity;

public class RecordInfo {

	private String name;
	private String start;
	private String title;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
