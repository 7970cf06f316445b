/*
 * Reuses the shared field editor for the password and hides the characters as they are typed.
 */
package com.renraro.version.doxue.activity;

import android.os.Bundle;
import android.text.InputType;

/**
 * Profile editor for the password: sent to set_info only, neither stored nor returned.
 */
public class ChangePassword extends ChangeFieldActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The null key and zero result match the class note: the value is not stored and no result
		// goes back.
		initField("修改密码", "password", null, 0);
		// Makes the editor's field a password field, so what is typed is masked.
		input_field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
}
