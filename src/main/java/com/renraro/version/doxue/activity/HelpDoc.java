/*
 * Shows the static help layout; goBack(View) just finishes the activity, and its View parameter
 * fits a layout click handler.
 */
package com.renraro.version.doxue.activity;

import android.os.Bundle;
import android.view.View;

import com.example.doxue.R;

public class HelpDoc extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.version_activity_help_document);
	}
	
	/**
     * 返回键
     */
    public void goBack(View v){
    	finish();
    }
}
