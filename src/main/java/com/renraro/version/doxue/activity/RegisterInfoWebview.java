/*
 * Displays a web page whose "title" and "url" come from the starting intent's extras; the URL is
 * loaded as soon as the screen is created, and the action bar's up button closes the screen.
 */
package com.renraro.version.doxue.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.example.doxue.R;

/**
 * 详见页面
 */
public class RegisterInfoWebview extends BaseActivity {

	private WebView webview_Test_ID;
	private String title;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.version_image_webview);
		// Shows the up arrow whose android.R.id.home click is handled below by finishing.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		webview_Test_ID = (WebView) findViewById(R.id.webview_Test_ID);
		// getExtras is read without a null check, so the starting intent must carry extras.
		Bundle extras = getIntent().getExtras();
		title = extras.getString("title");
		url = extras.getString("url");
		webview_Test_ID.loadUrl(url);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

}
