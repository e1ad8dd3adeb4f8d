/*
 * Message holding VideoParam entries as a list; setList keeps the caller's list, not a copy.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.VideoParam;

import java.util.List;

public class VideoParamListVo extends AbstractMessage {

	private List<VideoParam> list;

	public List<VideoParam> getList() {
		return list;
	}

	public void setList(List<VideoParam> list) {
		this.list = list;
	}
}
