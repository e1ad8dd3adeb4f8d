/*
 * Holds one hospital's id, its name, an array of pinyin strings and a single char position, with
 * plain accessors.
 */
package com.vellalia.patient.entity;

public class Hospital {

	private String hospital_id;
	private String hospital_name;
	/**
	 * The setter stores the given array itself, so edits made to it afterwards show through
	 * getHospital_pinyin.
	 */
	private String[] hospital_pinyin;
	/**
	 * Holds the zero char until setPosition runs.
	 */
	private char position;

	public String getHospital_id() {
		return hospital_id;
	}

	public void setHospital_id(String hospital_id) {
		this.hospital_id = hospital_id;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}

	public String[] getHospital_pinyin() {
		return hospital_pinyin;
	}

	public void setHospital_pinyin(String[] hospital_pinyin) {
		this.hospital_pinyin = hospital_pinyin;
	}

	public char getPosition() {
		return position;
	}

	public void setPosition(char position) {
		this.position = position;
	}
}
