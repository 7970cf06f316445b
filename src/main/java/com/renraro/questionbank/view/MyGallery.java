/*
 * A plain Gallery subclass that passes the layout's context and attributes to its parent, so a
 * layout can inflate it.
 */
package com.renraro.questionbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The banner gallery of the course school screen.
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
