/*
 * Describes one media entry of a doctor and is the element type of DoctorInfo's media list: an id,
 * an int type, a name, a firstFrame string, a url and an int click count, all with plain getters
 * and setters.
 */
package com.vellalia.patient.entity;

public class DoctorMedia {

	private String id;
	private int type;
	private String name;
	private String firstFrame;
	private String url;
	private int clicks;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstFrame() {
		return firstFrame;
	}

	public void setFirstFrame(String firstFrame) {
		this.firstFrame = firstFrame;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getClicks() {
		return clicks;
	}

	public void setClicks(int clicks) {
		this.clicks = clicks;
	}
}
