/*
 * Message holding one VideoState in echo, which stays null until setEcho is called.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.VideoState;

public class VideoStateVo extends AbstractMessage {

	private VideoState echo;

	public VideoState getEcho() {
		return echo;
	}

	public void setEcho(VideoState echo) {
		this.echo = echo;
	}
}
