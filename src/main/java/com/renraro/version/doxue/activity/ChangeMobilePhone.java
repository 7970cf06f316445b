/*
 * Sets up the shared field editor for the phone number, with "phone" as both keys and 24 as the
 * result.
 */
package com.renraro.version.doxue.activity;

import android.os.Bundle;

/**
 * Profile editor for the mobile phone number (result 24).
 */
public class ChangeMobilePhone extends ChangeFieldActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initField("修改手机号", "phone", "phone", 24);
	}
}
