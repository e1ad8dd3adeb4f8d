/*
 * Adds no behaviour to RecyclerView; it only exposes the attribute constructor so it can be
 * inflated from a layout.
 */
package com.vellalia.patient.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 首页科室横向列表使用的RecyclerView。
 */
public class BaseRecyclerView extends RecyclerView {

	public BaseRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
