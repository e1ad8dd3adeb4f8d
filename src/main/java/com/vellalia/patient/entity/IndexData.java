/*
 * Groups a list of Banner and a list of Department entries in one bean; either list is null until
 * its setter runs.
 */
package com.vellalia.patient.entity;

import java.util.List;

public class IndexData {

	private List<Banner> banner;
	private List<Department> departments;

	public List<Banner> getBanner() {
		return banner;
	}

	public void setBanner(List<Banner> banner) {
		this.banner = banner;
	}

	public List<Department> getDepartments() {
		return departments;
	}

	public void setDepartments(List<Department> departments) {
		this.departments = departments;
	}
}
