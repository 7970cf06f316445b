/*
 * Adds no behaviour of its own and passes the context and attributes on, so layouts can name this
 * class.
 */
package com.renraro.zdgymba.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh and load-more list of TotiPotentListView, under the name the album screens
 * (CoursesAlbum, LibaoIntroduce) use.
 */
public class TotiPotentListAllView extends TotiPotentListView {

	public TotiPotentListAllView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
