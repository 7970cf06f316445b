/*
 * An EditText subclass that adds nothing; its two-argument constructor lets a layout inflate it
 * with its attributes.
 */
package com.renraro.version.bean;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the login screen (an EditText), made from its layout.
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
