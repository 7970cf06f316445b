/*
 * A screen without a title whose container holds one download list fragment, with a back button
 * that closes it.
 */
package com.renraro.version.doxue.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.example.doxue.R;

/**
 * 我的下载 (from CourseBuiedInfo): hosts DownloadFragmentView, the downloaded and downloading lists.
 */
public class MyDownloadListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_my_download_list);
		// After a recreation the fragment manager restores the old fragment, so adding one again
		// would stack a second list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.download_list_content, DownloadFragmentView.newInstance(""))
					.commit();
		}
	}

	/**
	 * 返回键
	 */
	public void goBack(View v) {
		finish();
	}
}
