/*
 * Opens the 'url' extra in a WebView with default settings and closes when the action bar's up
 * button is pressed.
 */
package com.renraro.version.doxue.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.example.doxue.R;

/** 
 * 加载网页的界面
 */  
public class ImageAdapterWebview extends BaseActivity{

	private WebView webview_Test_ID;
	private String title;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_image_webview);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		webview_Test_ID = (WebView) findViewById(R.id.webview_Test_ID);
		// Both extras are read from the starting intent, which must carry extras, since
		// getExtras() returns null otherwise.
		Bundle extras = getIntent().getExtras();
		title = extras.getString("title");
		url = extras.getString("url");
		
		webview_Test_ID.loadUrl(url);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
