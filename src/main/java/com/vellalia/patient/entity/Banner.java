/*
 * Plain holder for a banner entry with url, name and link strings, read and written through
 * accessors without checks.
 */
package com.vellalia.patient.entity;

public class Banner {

	private String url;
	private String name;
	private String link;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
