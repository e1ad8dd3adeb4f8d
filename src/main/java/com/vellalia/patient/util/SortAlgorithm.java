/*
 * Sorts a list by a parallel array of long keys, moving list items and keys together.
 */
package com.vellalia.patient.util;

import java.util.List;

/**
 * 排序算法
 */
public class SortAlgorithm {

	/**
	 * 选择排序：按与 list 一一对应的 condition（如拼音首字母）排序，list 与 condition 一同调整。
	 * 每轮取剩余部分中的第一个最值前移，故键相同的元素保持原有先后。
	 *
	 * @param order
	 *            "asc" 为升序，其他为降序
	 */
	public static <T> void selectSort(List<T> list, long[] condition, String order) {
		boolean asc = "asc".equals(order);
		for (int i = 0; i < condition.length - 1; i++) {
			int best = i;
			for (int j = i + 1; j < condition.length; j++) {
				if (asc ? condition[j] < condition[best] : condition[j] > condition[best]) {
					best = j;
				}
			}
			if (best != i) {
				long key = condition[best];
				// Shifting keys i..best-1 right by one mirrors list.remove(best) followed by
				// add(i): keys [3,1,2] sorted ascending become [1,3,2], then [1,2,3].
				System.arraycopy(condition, i, condition, i + 1, best - i);
				condition[i] = key;
				list.add(i, list.remove(best));
			}
		}
	}
}
