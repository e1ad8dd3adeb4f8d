/*
 * Holds a title and an intro text, with plain getters and setters and no checks.
 */
package com.vellalia.patient.entity;

public class MediaAndCooperation {

	private String title;
	private String intro;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}
}
