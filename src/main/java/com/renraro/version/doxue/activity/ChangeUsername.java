/*
 * Sets up the shared field editor for the nickname, with the keys "uname" and "nickname" and the
 * result 20.
 */
package com.renraro.version.doxue.activity;

import android.os.Bundle;

/**
 * Profile editor for the nickname (result 20).
 */
public class ChangeUsername extends ChangeFieldActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initField("修改昵称", "uname", "nickname", 20);
	}
}
