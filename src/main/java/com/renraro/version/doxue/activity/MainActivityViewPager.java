/*
 * Hosts three fragments in a ViewPager, with a row of three tab buttons and a sliding cursor
 * image. Tapping a tab shows that tab's highlight image and switches the page. Swiping fires
 * MyOnPageChangeListener, which sets the same highlights and slides the cursor. The cursor
 * geometry is computed in InitImage and read once when the page listener is built, so onCreate
 * must call InitImage before InitViewPager.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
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

public class MainActivityViewPager extends FragmentActivity  {
	public String type="";
	/**
	 * A static reference to the most recently created instance, set in onCreate.
	 */
	public static MainActivityViewPager instance = null;
	private ViewPager  mPager;//页卡内容
	private ArrayList<Fragment> fragmentList;//Fragment列表
	private int offset=0;//动画图片偏移量
	private int currIndex;//当前页卡编号
	private Handler handler;
	private ProgressDialog pBar ;
	private ImageView image_view1,image_view2,image_view3,image;
	private RelativeLayout view1_layout,view2_layout,view3_layout;
	/**
	 * The cursor bitmap width in pixels, which the page listener uses to size its step.
	 */
	private int bmpW;
	/**
	 * 页面启动时调用
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_all_course_viewpager);
		instance = this;
		handler = new Handler();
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
		//设置初始默认选中第一个
		image_view1.setVisibility(View.VISIBLE);
		image_view2.setVisibility(View.GONE);
		image_view3.setVisibility(View.GONE);

		view1_layout = (RelativeLayout)findViewById(R.id.layout_bottom_tv_guid1);
		view2_layout = (RelativeLayout)findViewById(R.id.layout_bottom_tv_guid2);
		view3_layout = (RelativeLayout)findViewById(R.id.layout_bottom_tv_guid3);
		
		//设置监听事件:分别为按钮1、按钮2、按钮3...
		view1_layout.setOnClickListener(new txListener(0));
		view2_layout.setOnClickListener(new txListener(1));
		view3_layout.setOnClickListener(new txListener(2));
	}

	/**
	 * 初始化动画
	 * */
	public void InitImage() {
		image = (ImageView)findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.download).getWidth();//获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;//获取分辨率宽度
		// Centres the cursor in a quarter of the screen width. For example, a 1080-pixel screen
		// and a 60-pixel bitmap give (270 - 60) / 2 = 105.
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
		// The list position is the page index, and 0, 1 and 2 match the txListener indexes given
		// to the tabs.
		Fragment btFragment = new AllCourseFragment();//0
		Fragment secondFragment = WriteFragment.newInstance();//1
		Fragment thirdFragment = InterviewFragment.newInstance();//2
		fragmentList.add(btFragment);
		fragmentList.add(secondFragment);
		fragmentList.add(thirdFragment);
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		mPager.setCurrentItem(0);//一开始设置为默认选中图片在第一帧
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * The step per page is twice the margin plus the bitmap width, which is one quarter of the
		 * screen: 105 * 2 + 60 = 270 with the numbers above. It is fixed when the listener is
		 * constructed.
		 */
		private int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Slides the cursor from the old page's slot to the new one. With the numbers above, page
		 * 0 to page 2 moves it from 0 to 540 pixels. currIndex is updated only after the animation
		 * is built, because the start point uses the old value. Any index above 1 highlights the
		 * third tab.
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
			}else if(currIndex==1){
				image_view1.setVisibility(View.GONE);
				image_view2.setVisibility(View.VISIBLE);
				image_view3.setVisibility(View.GONE);
			}else{
				image_view1.setVisibility(View.GONE);
				image_view2.setVisibility(View.GONE);
				image_view3.setVisibility(View.VISIBLE);
			}
		}
	}

	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}
		public void onClick(View v) {
				// The highlight updates at once. If the page actually changes, onPageSelected sets
				// the same images again and also moves the cursor.
				if (index == 0) {
					image_view1.setVisibility(View.VISIBLE);
					image_view2.setVisibility(View.GONE);
					image_view3.setVisibility(View.GONE);
				} else if (index == 1) {
					image_view1.setVisibility(View.GONE);
					image_view2.setVisibility(View.VISIBLE);
					image_view3.setVisibility(View.GONE);
				} else {
					image_view1.setVisibility(View.GONE);
					image_view2.setVisibility(View.GONE);
					image_view3.setVisibility(View.VISIBLE);
				}
				mPager.setCurrentItem(index);
		}
	};
	@SuppressLint("SdCardPath")
	@Override
	protected void onDestroy() {
		// Only logs, then does the normal teardown.
		Log.i("data","save data... ...");
		super.onDestroy();
	};
	public void goBack(View v){
		this.finish();
	}
}
