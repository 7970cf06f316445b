/*
 * Sets up the shared field editor for the head image address, using "headimg" as both keys and 23
 * as the result.
 */
package com.renraro.version.doxue.activity;

import android.os.Bundle;

/**
 * Profile editor for the head image address (result 23 with "newpath").
 */
public class ChangePhoto extends ChangeFieldActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initField("修改头像(图片地址)", "headimg", "headimg", 23);
	}
}
