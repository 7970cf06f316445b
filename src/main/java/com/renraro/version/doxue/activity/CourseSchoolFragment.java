/*
 * Builds the course tab screen: a banner gallery of advertisements with a row of dot indicators,
 * above a four-page ViewPager that four tab layouts switch and a sliding cursor image follows.
 * onCreateView inflates the layout once and wires the gallery, tabs, cursor and pager in that
 * order, then asks for advertisements. Online, a GetAdvertisementTask is given the shared handler;
 * offline, cached JSON from SharedPreferences is posted to that handler as message 3. Message 3
 * parses the JSON into imgList, adds indicators, attaches the selection listener and hands the
 * list to the gallery adapter. Page selection and tab clicks both leave exactly one of the four
 * title images visible.
 */
package com.renraro.version.doxue.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.doxue.R;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.renraro.questionbank.json.XpathJson;
import com.renraro.questionbank.view.MyGallery;
import com.renraro.version.adapter.ImageAdapter;
import com.renraro.version.bean.Advertisement;
import com.renraro.version.task.GetAdvertisementTask;
import com.renraro.version.utils.MbaParameters;

import java.util.ArrayList;

public class CourseSchoolFragment extends Fragment {
	// Tab页面列表
	private ArrayList<Fragment> fragmentList;
	private RelativeLayout view1_layout;
	private RelativeLayout view2_layout;
	private RelativeLayout view3_layout;
	private RelativeLayout view4_layout;
	//顶部文字标题切换图片
	private ImageView image_view1,image_view2,image_view3,image_view4;
	
	// 动画图片
	private ImageView image;
	// viewpager
	private ViewPager mPager;
	
	/**
	 * Root view, inflated only once and reused whenever the fragment's view is created again, so
	 * the widgets and listeners set up on it are kept.
	 */
	private View view;
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first call inflates and initializes; initImage must run before initViewPager because
		// the page listener reads offset and bmpW when it is constructed.
		if (view == null) {
			view = inflater.inflate(R.layout.version_all_course_viewpager, container, false);
			instance = this;
			preferences = getActivity()
					.getBaseContext().getSharedPreferences("DOUXUE",Context.MODE_PRIVATE);
			initGallery();
			initTextView();
			initImage();
			initViewPager();
			getAdvertisement();
		} else {
			// A reused view may still be attached to the container from the previous creation, and
			// Android refuses to add a view that already has a parent, so it is detached first.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private LinearLayout ll_focus_indicator_container = null;
	
	private CourseSchoolFragment instance;

	/**
	 * Banner entries; starts empty and is replaced by a new list object on each parsed message 3,
	 * so the adapter must be handed the new list explicitly.
	 */
	private ArrayList<Advertisement> imgList = new ArrayList<Advertisement>();

	private MyGallery gallery = null;

	private ImageAdapter imgAadapter;
	/**
	 * Runs while imgList is still empty, so the indicator loop adds nothing and the adapter starts
	 * with the empty list.
	 */
	private void initGallery() {
		ll_focus_indicator_container = (LinearLayout) view
				.findViewById(R.id.ll_focus_indicator_container);
		InitFocusIndicatorContainer();

		gallery = (MyGallery) view.findViewById(R.id.banner_gallery);
		Log.d("123456", ""+imgList);
		imgAadapter = new ImageAdapter(getActivity(), imgList);
		gallery.setAdapter(imgAadapter);
		gallery.setFocusable(true);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				try {
					if (imgList == null || imgList.size() == 0) {
						return;
					}
					// Gallery positions are reduced modulo the entry count, e.g. with 3 entries
					// position 7 opens entry 1; the empty check above keeps the modulo from
					// dividing by zero.
					int po = position % imgList.size();
					String image_url = imgList.get(po).getBannertitle();
					String url = imgList.get(po).getBannerurl();
					Intent imageAdapterWebview = new Intent(getActivity(),
							ImageAdapterWebview.class);
					imageAdapterWebview.putExtra("title", image_url);
					imageAdapterWebview.putExtra("url", url);
					startActivity(imageAdapterWebview);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Offline, the cached text under advertisement1 goes through the same message-3 path as fresh
	 * data, nothing is posted when the cache is empty, and the toast is shown in both cases.
	 */
	private void getAdvertisement() {
		if(!checkNetWorkStatus(getActivity()
				.getBaseContext())){
			// 无网络时使用缓存的广告数据
			String advertisement = preferences.getString("advertisement1", "");
			if(!TextUtils.isEmpty(advertisement)){
				Message msg = handler.obtainMessage(3, advertisement);
				handler.sendMessage(msg);
			}
			Toast.makeText(getActivity(), "没有连接网络！", Toast.LENGTH_SHORT).show();
		}else{
			MbaParameters mbaParameters = new MbaParameters();
			GetAdvertisementTask task = new GetAdvertisementTask(
					getActivity(), handler);
			// The task receives the handler; the handler parses advertisement text only when it
			// arrives as message 3.
			task.execute(mbaParameters);
		}
	}
	/**
	 * Index of the indicator dot currently highlighted; starts at the first dot.
	 */
	private int preSelImgIndex = 0;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			
			case 3:
				String advertisement = (String) msg.obj;
				try {
					// If parsing throws, imgList keeps its old value; a null or empty result is
					// stored, but the indicators, listener and adapter are left as they were.
					imgList = XpathJson.getInstance().getAdvertisement(advertisement);
					if (imgList != null && imgList.size() > 0) {
						InitFocusIndicatorContainer();
						galleryItemSelected();
						// The adapter was built with the earlier list object, so the new list is
						// passed in before notifying it.
						imgAadapter.setImgList(imgList, gallery);
						imgAadapter.notifyDataSetChanged();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
				
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Adds one 24x24 unselected dot per entry and gives each dot a view id equal to its entry
	 * index, which is how galleryItemSelected finds it.
	 */
	private void InitFocusIndicatorContainer() {
		for (int i = 0; i < imgList.size(); i++) {

			// The fragment may be off screen (detached) when the ads arrive; its view keeps the context.
			ImageView localImageView = new ImageView(view.getContext());
			localImageView.setId(i);
			ImageView.ScaleType localScaleType = ImageView.ScaleType.FIT_XY;
			localImageView.setScaleType(localScaleType);
			LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
					24, 24);
			localImageView.setLayoutParams(localLayoutParams);
			localImageView.setPadding(5, 5, 5, 5);
			localImageView.setImageResource(R.drawable.ic_focus_select);

			instance.ll_focus_indicator_container.addView(localImageView);
		}
	}
	public void initTextView(){
		
		image_view1 = (ImageView) view.findViewById(R.id.image_tv_guid1);
		image_view2 = (ImageView) view.findViewById(R.id.image_tv_guid2);
		image_view3 = (ImageView) view.findViewById(R.id.image_tv_guid3);
		image_view4= (ImageView) view.findViewById(R.id.image_tv_guid4);
			image_view1.setVisibility(View.VISIBLE);
			image_view2.setVisibility(View.GONE);
			image_view3.setVisibility(View.GONE);
			image_view4.setVisibility(View.GONE);
			view1_layout = (RelativeLayout) view.findViewById(R.id.layout_bottom_tv_guid1); 
			view2_layout = (RelativeLayout) view.findViewById(R.id.layout_bottom_tv_guid2); 
			view3_layout = (RelativeLayout) view.findViewById(R.id.layout_bottom_tv_guid3); 
			view4_layout = (RelativeLayout) view.findViewById(R.id.layout_bottom_tv_guid4); 
			
			view1_layout.setOnClickListener(new txListener(0)); 
			view2_layout.setOnClickListener(new txListener(1)); 
			view3_layout.setOnClickListener(new txListener(2)); 
			view4_layout.setOnClickListener(new txListener(3)); 
	}
	/**
	 * Click handler for one tab: shows that tab's title image, hides the other three and moves the
	 * pager to the index; any index other than 0, 1 or 2 counts as the fourth tab.
	 */
	public class txListener implements View.OnClickListener{ 
		 private int index=0; 
		 public txListener(int i){index=i;} 
		 public void onClick(View v) { 
			 if(index==0){
				 image_view1.setVisibility(View.VISIBLE);
				 image_view2.setVisibility(View.GONE);
				 image_view3.setVisibility(View.GONE);
				 image_view4.setVisibility(View.GONE);
			 }else if(index==1){
				 image_view1.setVisibility(View.GONE);
				 image_view2.setVisibility(View.VISIBLE);
				 image_view3.setVisibility(View.GONE);
				 image_view4.setVisibility(View.GONE);
			 }else if(index==2){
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
			// When the index differs from the current page, the pager also calls onPageSelected,
			// which moves the cursor and repeats the visibility update.
			mPager.setCurrentItem(index); 
		 } 
		} 
	/**
	 * Places the cursor centered in the first of four equal tab slots. Example: a 1080-pixel
	 * screen and a 60-pixel cursor bitmap give offset (1080 / 4 - 60) / 2 = 105, with integer
	 * division.
	 */
	public void initImage() {
		image = (ImageView) view.findViewById(R.id.cursor);
		// 游标图片宽度
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.download).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// 计算游标在每个页卡中居中的偏移量
		offset = (screenW / 4 - bmpW) / 2;

		// 设置游标初始位置
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		image.setImageMatrix(matrix);
	}
	private int offset;// 游标偏移量
	private int currIndex;// 当前页卡编号
	private int bmpW;// 游标图片宽度

	/**
	 * 初始化ViewPager
	 */
	public void initViewPager() {
		// The four pages are added in tab order 0 to 3, matching the tab listeners and title
		// images.
		mPager = (ViewPager) view.findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();
		
		AllCourseFragment coursesAlbum = AllCourseFragment.newInstance();
		WriteFragment secondFragment = WriteFragment.newInstance();
		InterviewFragment thirdFragment = InterviewFragment.newInstance();
		CoursesAlbum forthFragment = CoursesAlbum.newInstance();
		
		fragmentList.add(coursesAlbum);
		fragmentList.add(secondFragment);
		fragmentList.add(thirdFragment);
		fragmentList.add(forthFragment);
		mPager.setAdapter(new MyFragmentPagerAdapter(getActivity()
				.getSupportFragmentManager(), fragmentList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		// 相邻页卡之间游标移动的距离
		private int one = offset * 2 + bmpW;

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		/**
		 * Slides the cursor from the old page's slot to the new one, one slot being offset * 2 +
		 * bmpW pixels; with offset 105 and bmpW 60 that is 270, so going from page 0 to page 2
		 * moves from x 0 to x 540.
		 */
		@Override
		public void onPageSelected(int arg0) {
			// 游标移动动画
			Animation animation = new TranslateAnimation(currIndex * one, one
					* arg0, 0, 0);
			// Must follow the animation's construction, which takes the old index as its start
			// point.
			currIndex = arg0;
			// 动画结束后停留在终点位置
			animation.setFillAfter(true);
			animation.setDuration(200);
			image.startAnimation(animation);
			// Same visibility rule as the tab click handler, so swiping and tapping leave the
			// title images in the same state.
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

	/**
	 * Registered after each successful parse; the listener moves the highlight between indicator
	 * dots.
	 */
	private void galleryItemSelected() {
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
				int selIndex, long arg3) {
				// Selections map to an entry index, e.g. 4 entries and selection 9 give dot 1;
				// imgList is read when the event fires, so it reflects the latest parse.
				int selImgIndex=selIndex % imgList.size();
				// The previous dot is reset to the unselected drawable before the new one is
				// highlighted, and the new index is then remembered for the next selection.
				ImageView preSelImg = (ImageView) view.findViewById(preSelImgIndex);
				if (instance != null) {
					preSelImg
							.setImageDrawable(view.getResources()
									.getDrawable(R.drawable.ic_focus_select));
				}
				ImageView imageView = (ImageView) view.findViewById(selImgIndex);
				imageView.setImageResource(R.drawable.ic_focus);
				preSelImgIndex = selImgIndex;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * counts as offline.
	 */
	public boolean checkNetWorkStatus(Context c) {
        ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        if (netinfo != null && netinfo.isConnected()) {
            return true;
        }
        return false;
    }
}
