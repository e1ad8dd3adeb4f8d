/*
 * Response holding a code and one paged search result, read through the nested Page type.
 */
package com.vellalia.patient.vo;

import com.vellalia.patient.entity.SearchMetadata;

import java.util.List;

public class FindDoctorVo extends AbstractMessage {

	private Page page;

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	/**
	 * One page of SearchMetadata results together with the total page count; the count is 0 until
	 * set.
	 */
	public static class Page {

		private List<SearchMetadata> result;
		private int totalPage;

		public List<SearchMetadata> getResult() {
			return result;
		}

		public void setResult(List<SearchMetadata> result) {
			this.result = result;
		}

		public int getTotalPage() {
			return totalPage;
		}

		public void setTotalPage(int totalPage) {
			this.totalPage = totalPage;
		}
	}
}
