/*
 * Message holding one VideoParam in runtime_params; the setter keeps the caller's object itself,
 * not a copy.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.VideoParam;

public class VideoParamVo extends AbstractMessage {

	private VideoParam runtime_params;

	public VideoParam getRuntime_params() {
		return runtime_params;
	}

	public void setRuntime_params(VideoParam runtime_params) {
		this.runtime_params = runtime_params;
	}
}
