/*
 * Loads the address passed in the 'evaluationUrl' extra into a WebView with JavaScript and zoom
 * turned on; the action bar's up button closes the screen.
 */
package com.renraro.version.doxue.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.example.doxue.R;

/**
 * 评论的商店等的web网页地址
 * 
 */
public class EvaluationUrlActivity extends BaseActivity {
	
	private WebView evaluation_introduce;
	private String evaluationUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_evaluation_url);

		// getExtras() returns null for an intent without extras, so the caller must supply this
		// key, as EvaluationActivity does.
		evaluationUrl = getIntent().getExtras().getString("evaluationUrl");

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		evaluation_introduce = (WebView) findViewById(R.id.evaluation_introduce);
		WebSettings webSettings = evaluation_introduce.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		// 设置可以支持缩放
		webSettings.setBuiltInZoomControls(true);
		evaluation_introduce.loadUrl(evaluationUrl);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
