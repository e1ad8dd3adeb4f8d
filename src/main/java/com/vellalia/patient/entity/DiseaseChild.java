/*
 * A single disease entry with id and name strings, an array of pinyin strings and a single char
 * position, all stored as given.
 */
package com.vellalia.patient.entity;

public class DiseaseChild {

	private String disease_id;
	private String disease_name;
	/**
	 * The array is returned by reference, so callers share its contents.
	 */
	private String[] disease_pinyin;
	private char position;

	public String getDisease_id() {
		return disease_id;
	}

	public void setDisease_id(String disease_id) {
		this.disease_id = disease_id;
	}

	public String getDisease_name() {
		return disease_name;
	}

	public void setDisease_name(String disease_name) {
		this.disease_name = disease_name;
	}

	public String[] getDisease_pinyin() {
		return disease_pinyin;
	}

	public void setDisease_pinyin(String[] disease_pinyin) {
		this.disease_pinyin = disease_pinyin;
	}

	public char getPosition() {
		return position;
	}

	public void setPosition(char position) {
		this.position = position;
	}
}
