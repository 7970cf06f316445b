/*
 * Changes no behaviour of AutoListView.
 */
package com.renraro.autolistview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The header and footer list of AutoListView, under the name the bought-course screen uses.
 */
public class AutoListView01 extends AutoListView {

	/**
	 * Layout inflation calls this context-and-attributes constructor.
	 */
	public AutoListView01(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
