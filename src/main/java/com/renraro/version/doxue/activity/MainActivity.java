/*
 * Hosts the four bottom tabs in a radio group and keeps one fragment per tab for the activity's
 * whole life. At start the first tab is checked and its fragment is committed. After that, every
 * check change maps the button id to an index and puts that fragment into the content in a new
 * transaction. The activity also publishes itself in a static field and prepares DataSet before
 * any tab can use it.
 */
package com.renraro.version.doxue.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.example.doxue.R;

/**
 * Main screen: four bottom tabs (course school, bought courses, downloads, me), each swapping its
 * fragment into R.id.content.
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Points to the most recently created instance.
	 */
	public static MainActivity instance;
	private RadioGroup radioGroup;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	// Made once, so a tab keeps its fragment (and the view it caches) when shown again.
	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_main_tabs);
		instance = this;
		// Must run before any DataSet read or save in the tabs.
		DataSet.init(this);
		// The order fixes each tab's index: 0 course, 1 bought, 2 downloads, 3 me, matching the
		// listener's switch.
		fragments = new Fragment[] { new CourseSchoolFragment(), new UserBuiedCourseFragment(),
				DownloadFragmentView.newInstance(""), PersonInfoFragment.newInstance() };
		initView();
	}

	private void initView() {
		radioGroup = (RadioGroup) findViewById(R.id.main_tabs_group);
		RadioButton rb = (RadioButton) radioGroup.findViewById(R.id.main_tab_course);
		// Checked before the listener is attached, so the first fragment is committed below.
		rb.setChecked(true);
		fragmentManager = getSupportFragmentManager();
		// This first transaction shows the course tab, because the check above fired no listener.
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content, fragments[0]);
		transaction.commit();

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An id outside the four falls back to index 0, the course tab.
				int index = 0;
				switch (checkedId) {
				case R.id.main_tab_course:
					index = 0;			// 选课
					break;
				case R.id.main_tab_buied:
					index = 1;			// 已购课程
					break;
				case R.id.main_tab_download:
					index = 2;			// 下载
					break;
				case R.id.main_tab_me:
					index = 3;			// 我
					break;
				}
				// A transaction can be committed only once, so each switch starts a new one.
				transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.content, fragments[index]);
				transaction.commit();
			}
		});
	}
}
