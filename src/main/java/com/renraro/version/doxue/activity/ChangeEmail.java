/*
 * Supplies the title, parameter, preference key and result code; all editing and saving happen in
 * ChangeFieldActivity.
 */
package com.renraro.version.doxue.activity;

import android.os.Bundle;

/**
 * Profile editor for the email (result 22).
 */
public class ChangeEmail extends ChangeFieldActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initField("修改邮箱", "email", "email", 22);
	}
}
