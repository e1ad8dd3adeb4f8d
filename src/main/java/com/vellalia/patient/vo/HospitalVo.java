/*
 * Response message that extends AbstractMessage with two independent lists, hospitals under the
 * field hopital and cities, each stored and returned by reference through its own getter and
 * setter pair.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.City;
import com.vellalia.patient.entity.Hospital;

import java.util.List;

public class HospitalVo extends AbstractMessage {

	private List<Hospital> hopital;
	private List<City> city;

	public List<Hospital> getHopital() {
		return hopital;
	}

	public void setHopital(List<Hospital> hopital) {
		this.hopital = hopital;
	}

	public List<City> getCity() {
		return city;
	}

	public void setCity(List<City> city) {
		this.city = city;
	}
}
