/*
 * Applies the Typeface from the application's getTf() to every instance; the application context
 * must be a BaseApplication, or the cast throws.
 */
package com.vellalia.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vellalia.patient.root.BaseApplication;

/**
 * 加载字体样式的TextView
 * 
 */
public class TextViewDS extends TextView {

	public TextViewDS(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setTypeface(((BaseApplication) context.getApplicationContext())
				.getTf());
	}

}
