/*
 * Extends AbstractMessage with two separate lists, cities and departments, that travel together in
 * one message; each list has its own getter and setter pair.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.City;
import com.vellalia.patient.entity.Department;

import java.util.List;

public class SearchTermVo extends AbstractMessage {

	private List<City> city;
	private List<Department> department;

	public List<City> getCity() {
		return city;
	}

	public void setCity(List<City> city) {
		this.city = city;
	}

	public List<Department> getDepartment() {
		return department;
	}

	public void setDepartment(List<Department> department) {
		this.department = department;
	}
}
