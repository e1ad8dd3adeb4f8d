/*
 * Holds a single int flag and is nested inside DoctorInfo.
 */
package com.vellalia.patient.entity;

public class UserPoke {

	private int flag;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
