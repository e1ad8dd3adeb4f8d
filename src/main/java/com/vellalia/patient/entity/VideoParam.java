/*
 * Bundles the values one video session is set up with: passport and sign strings, the av and chat
 * room ids, the medical record and order ids, and a RecordInfo attachment.
 */
package com.vellalia.patient.entity;

public class VideoParam {

	private String passport;
	private String sign;
	/**
	 * The ids are Strings, not numbers, and the underscore names are kept in the accessors.
	 */
	private String av_room_id;
	private String chat_room_id;
	private String medical_record_id;
	private String order_id;
	/**
	 * Null until setAttach runs; the RecordInfo is held by reference, not copied.
	 */
	private RecordInfo attach;

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getAv_room_id() {
		return av_room_id;
	}

	public void setAv_room_id(String av_room_id) {
		this.av_room_id = av_room_id;
	}

	public String getChat_room_id() {
		return chat_room_id;
	}

	public void setChat_room_id(String chat_room_id) {
		this.chat_room_id = chat_room_id;
	}

	public String getMedical_record_id() {
		return medical_record_id;
	}

	public void setMedical_record_id(String medical_record_id) {
		this.medical_record_id = medical_record_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public RecordInfo getAttach() {
		return attach;
	}

	public void setAttach(RecordInfo attach) {
		this.attach = attach;
	}
}
