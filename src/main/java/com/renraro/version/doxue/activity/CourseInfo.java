/*
 * Shows the details of one course the user has not bought, picked by the "vid" intent extra:
 * title, section count, duration, teacher, price and an expandable chapter list. If a JSON reply
 * for that vid is already stored in the "DOUXUE" preferences, it is parsed and shown at once.
 * CourseUnbuiedInfoTask is then run with vid and uid, and its reply reaches jsonExpand through the
 * handler. jsonExpand fills the shared groups and childs lists and the free-trial lists, and
 * initData binds them through ExpandableAdapter and fills the text views. Free sections open
 * MediaPlayActivityFree, locked ones only show a toast, and the buy button leads to login or to
 * BuiedGotoOrder.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.sdk.mobile.demo.play.MediaPlayActivityFree;
import com.example.doxue.R;
import com.renraro.version.doxue.login.LoginActivity;
import com.renraro.version.task.CourseUnbuiedInfoTask;
import com.renraro.version.utils.MbaParameters;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseInfo extends BaseActivity {

	private TextView course_name;
	private TextView zhangjie;
	private TextView shichang;
	private TextView zhujiang;
	private TextView course_introduce;
	private TextView course_price;
	private ImageView course_free_video;
	private ImageView quick_buy;

	private TextView teacher_name;
	private TextView teacher_introduce;

	private ExpandableListView elv;
	private ImageView teacher_image;

	/**
	 * One map per chapter with keys "group" (title) and "order"; childs holds that chapter's
	 * section maps at the same index, so both lists must stay the same length for the adapter.
	 */
	public List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
	public List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();

	private String vid;
	private String uid;
	private String course_duration;
	private String course_detail_info;
	public String course_title;
	private String zhujiang_name;
	private String zhujiang_inro;
	private String jieNum;
	public String imageurl;
	private String video_txt;
	private String t_price;
	/**
	 * Parallel lists, filled in chapter-then-section order: the video id and the title of each
	 * section whose isfree is "1". Index 0 is what the free-video button plays.
	 */
	private ArrayList<String> shiting_text = new ArrayList<String>();
	private ArrayList<String> shiting_title = new ArrayList<String>();

	private String video_price;
	private String video_name;
	// 老师头像
	private String zhujiang_image = "";

	// 上下文
	private CourseInfo instance;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	private SharedPreferences.Editor editor;

	// 第一个免费试听小节的标记
	private int free_count = 1;
	private String free_text_paly = "";
	private String free_videoTitle = "";

	
	/**
	 * Raw reply stored under "unbuied_course" plus vid; cache turns true only when it is
	 * non-empty, which tells jsonExpand to empty the lists before parsing the fresh reply.
	 */
	private String have_cache_data;//已拥有的缓存数据
	private boolean cache=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_course_details_page);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		instance = this;
		preferences = getBaseContext().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// uid is read only here, so a login started from the buy button does not change it while
		// this activity lives.
		uid = preferences.getString("uid", "");
		// getExtras() is dereferenced directly, so the starting intent must carry a "vid" extra.
		vid = getIntent().getExtras().getString("vid");
	
		have_cache_data=preferences.getString("unbuied_course"+vid, "");
		initView();
	}

	private void initView() {
		course_name = (TextView) findViewById(R.id.course_name);
		zhangjie = (TextView) findViewById(R.id.zhangjie);
		shichang = (TextView) findViewById(R.id.shichang);
		zhujiang = (TextView) findViewById(R.id.zhujiang);

		course_introduce = (TextView) findViewById(R.id.course_introduce);

		course_price = (TextView) findViewById(R.id.course_price);
		course_free_video = (ImageView) findViewById(R.id.course_free_video);
		quick_buy = (ImageView) findViewById(R.id.quick_buy);

		// With no uid the user is sent to LoginActivity. Otherwise the image URL, title, t_price
		// and vid from the last parsed reply are passed to the order page; before any reply is
		// parsed these are null.
		quick_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (TextUtils.isEmpty(uid)) {
					Toast.makeText(getBaseContext(), "请先登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(CourseInfo.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					// 获取信息，传递跳转购买页面
					Intent buiedCar = new Intent(CourseInfo.this,
							BuiedGotoOrder.class);
					buiedCar.putExtra("course_image_url", imageurl);
					buiedCar.putExtra("course_title_data", course_title);
					buiedCar.putExtra("course_price_data", t_price);
					buiedCar.putExtra("course_vid_data", vid);
					startActivity(buiedCar);
				}

			}
		});

		teacher_name = (TextView) findViewById(R.id.teacher_name);
		teacher_introduce = (TextView) findViewById(R.id.teacher_introduce);
		teacher_image = (ImageView) findViewById(R.id.teacher_image);

		elv = (ExpandableListView) findViewById(R.id.expandableListView);
		// Uses the section map's "isfree" flag to choose between playing and showing a toast.
		// Returning true consumes the click.
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				String text_paly = childs.get(groupPosition).get(childPosition)
						.get("video_id");
				String videoTitle = childs.get(groupPosition)
						.get(childPosition).get("child");
				if (childs.get(groupPosition).get(childPosition).get("isfree")
						.equals("1")) {
					Intent intent = new Intent(CourseInfo.this,
							MediaPlayActivityFree.class);
					intent.putExtra("videoId", text_paly);
					intent.putExtra("videoTitle", videoTitle);
					startActivity(intent);
				} else {
					Toast.makeText(getBaseContext(), "请先购买课程！", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});

		// Plays the first free section found while parsing, not the one the adapter recorded in
		// free_text_paly.
		course_free_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (shiting_text.size() > 0) {
					Intent intent = new Intent(CourseInfo.this,
							MediaPlayActivityFree.class);
					intent.putExtra("videoId", shiting_text.get(0));
					intent.putExtra("videoTitle", shiting_title.get(0));
					startActivity(intent);
				} else {
					Toast.makeText(getBaseContext(), "暂时没有免费试听的课程！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The stored reply renders first, so the page is filled before the network request below
		// finishes.
		if(!TextUtils.isEmpty(have_cache_data)){
			cache=true;
			jsonExpand(have_cache_data);
		}
		// 从网络获取数据
		MbaParameters mbaParameters = new MbaParameters();
		mbaParameters.add("vid", vid);
		mbaParameters.add("uid", uid);
		CourseUnbuiedInfoTask task = new CourseUnbuiedInfoTask(instance,
				handler);
		// Runs asynchronously; the result comes back as a String in a message with what == 1 on
		// the handler below.
		task.execute(mbaParameters);
	}

	/**
	 * Created with the default constructor while the activity is being built, so messages are
	 * handled on the main thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// jsonExpand empties the cached lists and stores the reply only when it carries
				// the course (flag "1"), so an error reply keeps the cached copy.
				String result = (String) msg.obj;
				jsonExpand(result);
				break;

			default:
				break;
			}
		};
	};

	private void jsonExpand(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			// Only "1" is treated as success; any other flag shows the reply's "msg" text.
			String flag = obj.getString("flag");
			if (flag.equals("1")) {
				// jsonExpand appends to childs and the free-trial lists without clearing them, so
				// if the cached copy was already shown, they are emptied first; otherwise the
				// cached and fresh chapters would both be listed.
				if(cache){
					groups.clear();
					childs.clear();
					shiting_text.clear();
					shiting_title.clear();
				}
				String data = obj.getString("data");
				JSONObject dataObj = new JSONObject(data);
				String video = dataObj.getString("video");
				JSONObject videoObj = new JSONObject(video);
				// Teacher, course fields, intro, price and directory are all read from the same
				// "video" and "data" objects. getString throws JSONException if any key is
				// missing, which ends parsing midway.
				String teather_info = videoObj.getString("teacher");

				JSONObject teacherObj = new JSONObject(teather_info);
				zhujiang_name = teacherObj.getString("name");
				zhujiang_image = teacherObj.getString("head_img");
				zhujiang_inro = teacherObj.getString("title");
				// 视频课程信息
				course_title = videoObj.getString("video_title");
				jieNum = videoObj.getString("jieNum");
				imageurl = videoObj.getString("imgurl");
				course_duration = videoObj.getString("duration");
				video_txt = videoObj.getString("video_txt");
				t_price = videoObj.getString("t_price");
				// 课程详细说明
				String video_info = dataObj.getString("video");
				JSONObject obj_info = new JSONObject(video_info);
				course_detail_info = obj_info.getString("video_intro");
				// 课程目录信息
				String dir = dataObj.getString("dir");

				// 课程收费
				String video_information = dataObj.getString("video");
				JSONObject obj_video_info = new JSONObject(video_information);
				video_price = "￥" + obj_video_info.getString("v_price");
				video_name = obj_video_info.getString("video_title");

				JSONArray array = new JSONArray(dir);

				// groups is replaced by a new list here, while childs is only appended to. This is
				// why the cache branch above must also clear childs.
				groups = new ArrayList<Map<String, String>>();

				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					String group_video_title = object.getString("video_title");
					String order = object.getString("order");
					// 一级目录
					Map<String, String> group1 = new HashMap<String, String>();
					group1.put("group", group_video_title);
					group1.put("order", order);
					groups.add(group1);

					String jielist = object.getString("jielist");
					JSONArray array_jie = new JSONArray(jielist);

					List<Map<String, String>> child1 = new ArrayList<Map<String, String>>();
					List<Map<String, String>> child2 = new ArrayList<Map<String, String>>();
					for (int j = 0; j < array_jie.length(); j++) {
						JSONObject object_jie = array_jie
								.getJSONObject(j);

						// xuhao numbers sections by chapter times 100. For the third section (j =
						// 2) of the second chapter (i = 1), it is 1 * 100 + 2 + 1 = 103 and
						// jie_data is "2.3".
						String xuhao = (i * 100 + j + 1) + "";
						String jie_data = (i + 1) + "." + (j + 1) + "";
						String video_id = object_jie.getString("video_id");
						String video_title = object_jie.getString("video_title");
						String duration = (object_jie.getString("duration"))
								.trim();
						String isfree = object_jie.getString("isfree");
						String isStudy = object_jie.getString("isStudy");
						String order_child = object_jie.getString("order");

						// 存入数据
						if (isfree.equals("1")) {
							shiting_text.add(video_id);
							shiting_title.add(video_title);
						}

						Map<String, String> child1Data1 = new HashMap<String, String>();
						child1Data1.put("video_id", video_id);
						child1Data1.put("child", video_title);
						child1Data1.put("isfree", isfree);
						child1Data1.put("isStudy", isStudy);
						child1Data1.put("duration", duration);
						child1Data1.put("order", order_child);

						child1Data1.put("xuhao", xuhao);
						child1Data1.put("jie_data", jie_data);

						child1.add(child1Data1);

						// 收费小节
						if (isfree.equals("0")) {

							Map<String, String> child1Data2 = new HashMap<String, String>();
							child1Data2.put("video_id", video_id);
							child1Data2.put("child", video_title);
							child1Data2.put("isfree", isfree);
							child1Data2.put("isStudy", isStudy);
							child1Data2.put("duration", duration);
							child1Data2.put("order", order_child);
							child1Data2.put("xuhao", xuhao);
							child1Data2.put("jie_data", jie_data);
							child2.add(child1Data2);
						}

					}
					childs.add(child1);
				}
				Log.d("111111111111", childs + "");
				// Stored once parsed, so the next visit to this course renders it at once from
				// preferences.
				editor.putString("unbuied_course"+vid, result);
				editor.commit();
			} else {
				Toast.makeText(getBaseContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs on every path, including an error flag or a parse exception, so the views show
		// whatever fields were set before the failure.
		initData();
	}

	// 初始化数据
	private void initData() {

		// A new adapter is built on each call over the current list objects, so a later parse is
		// shown only by calling this again.
		elv.setDivider(null);
		ExpandableAdapter viewAdapter = new ExpandableAdapter(this, groups,
				childs);
		elv.setAdapter(viewAdapter);

		course_name.setText(course_title);
		zhangjie.setText(jieNum);
		shichang.setText(course_duration);
		zhujiang.setText(zhujiang_name);
		course_introduce.setText(video_txt);
		course_price.setText("￥ " + t_price);
		teacher_name.setText(zhujiang_name);
		teacher_introduce.setText(zhujiang_inro);

		initImage();
	}

	/**
	 * Rebuilds the options on each call. Loading, empty-URI and failure all show
	 * list_image_default, with memory and disk caching and RGB_565 in-sample decoding to keep
	 * bitmap memory low.
	 */
	private void initImage() {
		try {
			imageLoader = MyApplication.getInstance().imageLoader;
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.list_image_default)
					.showImageForEmptyUri(R.drawable.list_image_default)
					.showImageOnFail(R.drawable.list_image_default)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.resetViewBeforeLoading(true).build();

			imageLoader.displayImage(zhujiang_image, teacher_image, options,
					animateFirstListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Static, so it is shared by every CourseInfo instance. The synchronized wrapper keeps
	 * contains and add thread-safe across loader callbacks.
	 */
	static final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading in this process;
	 * later loads of the same URI appear without animation.
	 */
	class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// The action-bar up arrow, enabled in onCreate, just closes this screen.
		case android.R.id.home:
			finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Reads the outer activity's free_count and resources, so it cannot be used outside
	 * CourseInfo.
	 */
	@SuppressLint("NewApi")
	/**
	 * 
	 *适配器
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {

		private Context context;
		List<Map<String, String>> groups;
		List<List<Map<String, String>>> childs;

		public ExpandableAdapter(Context context,
				List<Map<String, String>> groups,
				List<List<Map<String, String>>> childs) {
			// Keeps the list references it is given rather than copies, so it reflects the lists
			// as they were when initData built it.
			this.groups = groups;
			this.childs = childs;
			this.context = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are only positions, which is why hasStableIds returns false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			String text = ((Map<String, String>) getChild(
					groupPosition, childPosition)).get("child");

			String duration = ((Map<String, String>) getChild(
					groupPosition, childPosition)).get("duration");
			String isfree = ((Map<String, String>) getChild(groupPosition,
					childPosition)).get("isfree");

			// A new row is inflated on each call and convertView is ignored, so no recycled view
			// carries an old icon.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout linearLayout = (LinearLayout) inflater.inflate(
					R.layout.version_unbuied_coursechild, null);
			TextView tv = (TextView) linearLayout.findViewById(R.id.childTo);

			ImageView imageView02 = (ImageView) linearLayout
					.findViewById(R.id.imageView02);

			String groupNumberText = "";
			int groupNumber = groupPosition + 1;
			int childNumber = childPosition + 1;
			groupNumberText = String.valueOf(groupNumber);
			// The label comes from positions, not from the stored jie_data. For group 0, child 2,
			// it reads "1.3 " followed by the title.
			tv.setText(groupNumberText + "." + childNumber + " " + text);

			TextView child_course_time = (TextView) linearLayout
					.findViewById(R.id.child_course_time);
			child_course_time.setText("[" + duration + "]");
			// A null "isfree" would throw here; jsonExpand always stores it as a string.
			if (isfree.equals("1")) {

				// 精彩试听开始标记
				if (free_count == 1) {
					// This records the first free section the list draws, which depends on which
					// groups the user expands first, not on list order.
					free_text_paly = childs.get(groupPosition)
							.get(childPosition).get("video_id");
					free_videoTitle = childs.get(groupPosition)
							.get(childPosition).get("child");
					free_count += 1;
				}

				imageView02.setBackground(getResources().getDrawable(
						R.drawable.version_bofang_ico));
			} else {
				imageView02.setBackground(getResources().getDrawable(
						R.drawable.version_lock_ico));
			}

			return linearLayout;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childs.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			String text = groups.get(groupPosition)
					.get("group");
			String order = groups.get(groupPosition)
					.get("order");
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
					R.layout.version_buied_coursegroup, null);
			TextView textView = (TextView) relativeLayout
					.findViewById(R.id.group_textView);

			// The number shown is the chapter's "order" value from the reply, while section labels
			// use positions. The two can differ if the server's order does not start at 1.
			textView.setText(order + ". " + text);

			ImageView groupIcon = (ImageView) relativeLayout
					.findViewById(R.id.groupIcon);

			// The arrow icon follows the expanded state, which the list passes in on each redraw.
			if (isExpanded) {
				groupIcon.setBackgroundResource(R.drawable.bottom_01_02);
			} else {
				groupIcon.setBackgroundResource(R.drawable.bottom_01_01);
			}

			return relativeLayout;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
}
