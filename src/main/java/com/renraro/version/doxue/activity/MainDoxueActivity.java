/*
 * The main screen: four fragments in a ViewPager, with four tab buttons that each have a highlight
 * image, and a cursor that slides under the selected tab. Tab clicks and page swipes both end up
 * setting the same highlights. Swipes and page changes also animate the cursor through
 * MyOnPageChangeListener. That listener reads offset and bmpW when it is constructed, so InitImage
 * has to run before InitViewPager in onCreate.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.doxue.R;

import java.util.ArrayList;

public class MainDoxueActivity extends FragmentActivity  {
	public String type="";
	/**
	 * A static reference to the most recently created instance, assigned in onCreate.
	 */
	public static MainDoxueActivity instance = null;
	private ViewPager  mPager;//页卡内容
	private ArrayList<Fragment> fragmentList;//Fragment列表
	private int offset=0;//动画图片偏移量
	/**
	 * The page the cursor currently sits under. It starts at 0, matching the first page selected
	 * in InitViewPager.
	 */
	private int currIndex;//当前页卡编号
	private ProgressDialog pBar ;
	private ImageView image_view1,image_view2,image_view3,image_view4,image;
	private RelativeLayout view1_layout,view2_layout,view3_layout,view4_layout;
	private int bmpW;
	/**
	 * 页面启动时调用
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_doxue_main);
		instance = this;
		InitTextView();
		InitImage();
		InitViewPager();
	}

	/**
	 * 初始化头标
	 * */
	public void InitTextView()
	{
		//获取图片
		image_view1 = (ImageView)findViewById(R.id.image_tv_guid1);
		image_view2 = (ImageView)findViewById(R.id.image_tv_guid2);
		image_view3 = (ImageView)findViewById(R.id.image_tv_guid3);
		image_view4 = (ImageView)findViewById(R.id.image_tv_guid4);
		//设置初始默认选中第一个
		image_view1.setVisibility(View.VISIBLE);
		image_view2.setVisibility(View.GONE);
		image_view3.setVisibility(View.GONE);
		image_view4.setVisibility(View.GONE);

		view1_layout = (RelativeLayout)findViewById(R.id.layout_bottom_tv_guid1);
		view2_layout = (RelativeLayout)findViewById(R.id.layout_bottom_tv_guid2);
		view3_layout = (RelativeLayout)findViewById(R.id.layout_bottom_tv_guid3);
		view4_layout = (RelativeLayout)findViewById(R.id.layout_bottom_tv_guid4);
		
		//设置监听事件:分别为按钮1、按钮2、按钮3...
		view1_layout.setOnClickListener(new txListener(0));
		view2_layout.setOnClickListener(new txListener(1));
		view3_layout.setOnClickListener(new txListener(2));
		view4_layout.setOnClickListener(new txListener(3));
	}

	/**
	 * 初始化动画
	 * */
	public void InitImage() {
		image = (ImageView)findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.array).getWidth();//获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;//获取分辨率宽度
		// Centres the cursor bitmap in one quarter of the width, one quarter per tab. For example,
		// a 720-pixel screen and a 40-pixel bitmap give (180 - 40) / 2 = 70.
		offset = (screenW / 4 - bmpW) / 2;//计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		image.setImageMatrix(matrix);
	}

	/**
	 * 初始化ViewPager
	 * */
	public void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();
		// The list order is the page index, so 0 to 3 line up with the txListener indexes on the
		// four tab layouts.
		Fragment btFragment = new AllCourseFragment();//0
		Fragment secondFragment = WriteFragment.newInstance();//1
		Fragment thirdFragment = InterviewFragment.newInstance();//2
		Fragment fourthFragment = PersonInfoFragment.newInstance();//3
		fragmentList.add(btFragment);
		fragmentList.add(secondFragment);
		fragmentList.add(thirdFragment);
		fragmentList.add(fourthFragment);
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		mPager.setCurrentItem(0);//一开始设置为默认选中图片在第一帧
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance between two tabs' cursor positions. With the numbers above, 70 * 2 + 40 = 180,
		 * exactly one quarter of 720. Four steps span the screen.
		 */
		private int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * The animation runs from the slot of the previous page to the new one. Going from page 1
		 * to page 3 moves it from 180 to 540 pixels. fillAfter keeps it there, and currIndex is
		 * changed only after the start point is read. An index of 3 or more falls to the last
		 * branch.
		 */
		public void onPageSelected(int arg0) {
			Animation animation = new TranslateAnimation(one*currIndex, one*arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			image.startAnimation(animation);
			if(currIndex==0){
				image_view1.setVisibility(View.VISIBLE);
				image_view2.setVisibility(View.GONE);
				image_view3.setVisibility(View.GONE);
				image_view4.setVisibility(View.GONE);
			}else if(currIndex==1){
				image_view1.setVisibility(View.GONE);
				image_view2.setVisibility(View.VISIBLE);
				image_view3.setVisibility(View.GONE);
				image_view4.setVisibility(View.GONE);
			}else if(currIndex==2){
				image_view1.setVisibility(View.GONE);
				image_view2.setVisibility(View.GONE);
				image_view3.setVisibility(View.VISIBLE);
				image_view4.setVisibility(View.GONE);
			}else{
				image_view1.setVisibility(View.GONE);
				image_view2.setVisibility(View.GONE);
				image_view3.setVisibility(View.GONE);
				image_view4.setVisibility(View.VISIBLE);
			}
		}
	}

	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}
		public void onClick(View v) {
				// The highlight is set here without waiting. setCurrentItem then fires
				// onPageSelected only if the page differs, and that also slides the cursor.
				if (index == 0) {
					image_view1.setVisibility(View.VISIBLE);
					image_view2.setVisibility(View.GONE);
					image_view3.setVisibility(View.GONE);
					image_view4.setVisibility(View.GONE);
				} else if (index == 1) {
					image_view1.setVisibility(View.GONE);
					image_view2.setVisibility(View.VISIBLE);
					image_view3.setVisibility(View.GONE);
					image_view4.setVisibility(View.GONE);
				} else if (index == 2) {
					image_view1.setVisibility(View.GONE);
					image_view2.setVisibility(View.GONE);
					image_view3.setVisibility(View.VISIBLE);
					image_view4.setVisibility(View.GONE);
				} else {
					image_view1.setVisibility(View.GONE);
					image_view2.setVisibility(View.GONE);
					image_view3.setVisibility(View.GONE);
					image_view4.setVisibility(View.VISIBLE);
				}
				mPager.setCurrentItem(index);
		}
	};
	@SuppressLint("SdCardPath")
	@Override
	protected void onDestroy() {
		// Nothing is saved here; it only logs before the normal teardown.
		Log.i("data","save data... ...");
		super.onDestroy();
	};
	public void goBack(View v){
		this.finish();
	}
}
