/*
 * Hosts two child screens, one for downloaded items and one for items still downloading, under a
 * two-button tab bar. initView creates both fragments and adds them to the same container with
 * only the downloaded one visible. It then switches between them with hide and show, so neither is
 * recreated when the tab changes. currentTabIndex records which one is shown and is shared by both
 * click listeners. The tab buttons, underline images and fragments array all use the same index: 0
 * for downloaded and 1 for downloading.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bokecc.sdk.mobile.demo.download.DownloadedFragmentCourses;
import com.bokecc.sdk.mobile.demo.download.DownloadingFragmentNew;
import com.example.doxue.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class DownloadFragmentView extends Fragment {
	final ArrayList<View> views = new ArrayList<View>();
	private View contentVIew;
	private Button[] mTabs;
	
	private String title;
	private Uri uri;
	private DownloadFragmentView instance;
	
	private ImageView group_line01;
	private ImageView group_line02;
	/**
	 * Starts at 0, which matches the fragment shown in initView; the listeners rely on it naming
	 * the fragment that is currently visible.
	 */
	private int currentTabIndex;// 当前fragment的index
	
	/**
	 * Target tab, written by each listener just before it is compared with currentTabIndex.
	 */
	private int index;
	
	// fragments
	private Fragment[] fragments;
	private DownloadingFragmentNew downloadingFragmentNew;
	private DownloadedFragmentCourses downloadedFragmentCourses;
	
	/**
	 * 实例化下载Fragment
	 */
	public static DownloadFragmentView newInstance(String title) {
		DownloadFragmentView newFragment = new DownloadFragmentView();
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		contentVIew = inflater.inflate(R.layout.version_outline_set, container,
				false);
		initView();
		return contentVIew;
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		mTabs = new Button[2];
		mTabs[0] = (Button) contentVIew.findViewById(R.id.one);
		mTabs[1] = (Button) contentVIew.findViewById(R.id.two);
		// Initial colours: the second tab gets font_font03_color and the first mulu_bg_color3, the
		// same pair the tab-0 listener applies.
		mTabs[1].setTextColor(getResources().getColor(R.color.font_font03_color));
		mTabs[0].setTextColor(getResources().getColor(R.color.mulu_bg_color3));
		group_line01 = (ImageView) contentVIew.findViewById(R.id.group_line01);
		group_line02 = (ImageView) contentVIew.findViewById(R.id.group_line02);
		// 把第一个tab设为选中状态
		mTabs[0].setSelected(true);

		downloadedFragmentCourses = DownloadedFragmentCourses.newInstance();
		downloadingFragmentNew = DownloadingFragmentNew.newInstance();
		// Order must match mTabs: index 0 is the downloaded list and index 1 the downloading list.
		fragments = new Fragment[] { downloadedFragmentCourses,downloadingFragmentNew };
		// 添加显示第一个fragment
		getFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_container01, downloadedFragmentCourses)
				.add(R.id.fragment_container01, downloadingFragmentNew)
				.hide(downloadingFragmentNew)
				.show(downloadedFragmentCourses)
				.commit();

		// 将两个tab初始化
		/**
		 * setOnClickListener 点击时改变TabView的背景
		 */
		mTabs[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				index = 0;
				
				// Runs only when another tab is active: it hides the visible fragment and shows
				// this one in one transaction, then swaps the underline backgrounds and text
				// colours. Clicking the active tab skips all of this and only resets its selected
				// state.
				if (currentTabIndex != index) {
					FragmentTransaction trx = getFragmentManager()
							.beginTransaction();
					trx.hide(fragments[currentTabIndex]);
					trx.show(fragments[index]).commit();
					group_line01.setBackgroundResource(R.drawable.line_heng);
					group_line02.setBackgroundResource(R.drawable.line_heng02);
					mTabs[1].setTextColor(getActivity().getResources().getColor(R.color.font_font03_color));
					mTabs[0].setTextColor(getActivity().getResources().getColor(R.color.mulu_bg_color3));
				}
				// Clears the old selection before setting the new one; when both indexes are
				// equal, the same button ends up selected.
				mTabs[currentTabIndex].setSelected(false);
				// 把当前tab设为选中状态
				mTabs[index].setSelected(true);
				currentTabIndex = index;
			}
		});
		mTabs[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				index = 1;
				// Mirror of the tab-0 listener. Coming from tab 0, it hides fragments[0], shows
				// fragments[1], moves line_heng to group_line02 and leaves currentTabIndex at 1.
				if (currentTabIndex != index) {
					FragmentTransaction trx = getFragmentManager()
							.beginTransaction();
					trx.hide(fragments[currentTabIndex]);
					trx.show(fragments[index]).commit();
					group_line02.setBackgroundResource(R.drawable.line_heng);
					group_line01.setBackgroundResource(R.drawable.line_heng02);
					mTabs[0].setTextColor(getActivity().getResources().getColor(R.color.font_font03_color));
					mTabs[1].setTextColor(getActivity().getResources().getColor(R.color.mulu_bg_color3));
				}
				mTabs[currentTabIndex].setSelected(false);
				// 把当前tab设为选中状态
				mTabs[index].setSelected(true);
				currentTabIndex = index;
			}
		});
	}
}
