/*
 * Screen that fills its layout with the app name resource and the installed version name, which it
 * reads from the package manager.
 */
package com.renraro.doxue.personalcenter;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.doxue.R;
import com.renraro.version.doxue.activity.BaseActivity;

/**
 * 关于: the app's name and its version.
 */
public class AboutDoxue extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_about_doxue);
		((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
		// Stays empty if the package lookup fails, so the label then reads "V ".
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_version)).setText("V " + versionName);
	}

	/**
	 * 返回键
	 */
	public void goBack(View v) {
		finish();
	}
}
