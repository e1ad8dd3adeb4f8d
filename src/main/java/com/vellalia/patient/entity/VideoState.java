/*
 * Pairs an action string with a long timer value; timer reads as 0 when never set.
 */
package com.vellalia.patient.entity;

public class VideoState {
 
	private String action;
	
	private long timer;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public long getTimer() {
		return timer;
	}

	public void setTimer(long timer) {
		this.timer = timer;
	}
	
	
}
