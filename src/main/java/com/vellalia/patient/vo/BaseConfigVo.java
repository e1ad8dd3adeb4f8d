/*
 * Response holding a code and a list of BaseConfig entries; the list stays null until set.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.BaseConfig;

import java.util.List;

public class BaseConfigVo extends AbstractMessage {

	private List<BaseConfig> list;

	public List<BaseConfig> getList() {
		return list;
	}

	public void setList(List<BaseConfig> list) {
		this.list = list;
	}
}
