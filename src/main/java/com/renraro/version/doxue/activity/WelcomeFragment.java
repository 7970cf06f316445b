/*
 * Home list that mixes course bundles ("大礼包") and ordinary courses ("一般课程"), with pull-to-refresh
 * and load-more. loadData starts a worker thread that, for one page, fetches the album list and
 * then the video list, and builds three lists in step: display rows, ids and type labels. The
 * worker always posts a Bundle to handler, which runs on the main looper and either replaces the
 * fragment's three lists (what 0) or appends to them (what 1). Item clicks read the id and type at
 * the same index, so the three lists must stay aligned. page is the page requested, and shown_page
 * is the last page that arrived whole.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.autolistview.widget.AutoListView;
import com.renraro.cuplmba.utils.FirstPageAdapterUtils;
import com.renraro.version.doxue.activity.CourseInfo;
import com.renraro.version.doxue.activity.LibaoIntroduce;
import com.renraro.version.doxue.login.LoginActivity;
import com.renraro.doxue.adapter.WelcomeListAdapter;
import com.renraro.doxue.sql.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class WelcomeFragment extends Fragment implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {

	private View view;
	private Context context;
	SharedPreferences preferences;
	private ImageView pointView;
	private String title;
	private LinearLayout menu_left_set_back;
	public WelcomeFragment instance = null;
	private int positon = 0;
	private Thread timeThread = null;
	public boolean timeFlag = true;
	private boolean isExit = false;

	/**
	 * The no-argument constructor chains to the titled one with an empty title.
	 */
	public WelcomeFragment() {
		this("");
	}

	public WelcomeFragment(String title) {
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.version_activity_welcome_allcourse,
				container, false);
		instance = this;
		context = getActivity().getBaseContext();
		initList();
		return view;
	}

	Uri uri;
	Intent intent;

	public int do_index;

	Timer autoGallery = new Timer();
	int gallerypisition = 0;

	private int firstInt = 1;

	ArrayList<FirstPageAdapterUtils> firstPageAdapterUtils = new ArrayList<FirstPageAdapterUtils>();
	ArrayList<FirstPageAdapterUtils> firstPageAdapterUtils_add = new ArrayList<FirstPageAdapterUtils>();
	private AutoListView lstv;
	private WelcomeListAdapter adapter;
	private int page = 1;
	// 列表已显示到的页码
	private int shown_page = 1;
	private int do_refresh = 1;
	public ArrayList<String> course_id = new ArrayList<String>();
	public ArrayList<String> course_id_add = new ArrayList<String>();
	public ArrayList<String> dalibao_id = new ArrayList<String>();
	public ArrayList<String> dalibao_id_add = new ArrayList<String>();
	public DBHelper helper;

	public void initList() {
		lstv = (AutoListView) view.findViewById(R.id.mainpage_listview);
		adapter = new WelcomeListAdapter(getActivity());
		lstv.setAdapter(adapter);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int index, long id) {
				// The list position minus one indexes the parallel lists, so position 3 reads
				// course_id.get(2) and dalibao_id.get(2).
				do_index = index;
				// 判断是否登录
				String uid_query = "";
				DBHelper db = new DBHelper(getActivity());
				Cursor cursor = db.query();
				// The uid of the last stored row is used; with no rows it stays "", which leads to
				// the login branch.
				while (cursor.moveToNext()) {
					uid_query = cursor.getString(cursor.getColumnIndex("uid"));
					Log.d("", uid_query);
				}
				cursor.close();
				db.close();
				// The position one past the last row is ignored, for example 21 when 20 rows are
				// loaded.
				if (firstPageAdapterUtils.size() + 1 != index) {
					Log.d("123", course_id + "");
					Log.d("123", firstPageAdapterUtils + "");
					// The row's type label chooses the target screen, and both detail screens need
					// a non-empty uid.
					if (!uid_query.equals("")
							&& dalibao_id.get(index - 1).equals("一般课程")) {
						Intent intent = new Intent(getActivity(),CourseInfo.class);
						intent.putExtra("vid",course_id.get(do_index - 1));// 课程ID
						startActivity(intent);
					} else if (!uid_query.equals("")
							&& dalibao_id.get(index - 1).equals("大礼包")) {
						Intent intent = new Intent(getActivity(), LibaoIntroduce.class);
						intent.putExtra("aid",course_id.get(do_index - 1));// 大礼包ID
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("course_type", dalibao_id.get(index - 1));
						intent.putExtra("tab_select", "tab1");
						intent.putExtra("vid", course_id.get(do_index - 1));// 视频ID
						startActivity(intent);
					}
				}
			}
		});
		preferences = getActivity().getApplicationContext().getSharedPreferences("DOXUE", Context.MODE_PRIVATE);
		preferences.getString("uid", "");
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		initData();
	}

	private int what_info;

	private void initData() {
		loadData(0);
	}

	/**
	 * The handler is built with the no-argument constructor, so it handles messages on the looper
	 * of the thread that creates the fragment. The worker thread hands its results over through
	 * this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// A failed load keeps the rows shown, and page goes back to the last page shown.
			if (!data.getBoolean("loaded")) {
				page = shown_page;
				Toast.makeText(context, "网络异常，请重试", Toast.LENGTH_SHORT).show();
				if (msg.what == 1) {
					lstv.onLoadComplete();
				} else if (getActivity() != null) {
					lstv.onRefreshComplete();
				}
				return;
			}
			// Each reply is handled by its own page, whatever page a later load or refresh set.
			shown_page = page = data.getInt("page");
			// For later pages (what 1) the new batch is appended to the existing lists. For page 1
			// the lists are replaced outright.
			if (msg.what == 1) {
				// Every batch holds album entries first and then videos, in the same order in all
				// three lists, so appending keeps the index alignment.
				firstPageAdapterUtils_add = data
						.getParcelableArrayList("data_set");
				course_id_add = data.getStringArrayList("course_id_save");
				dalibao_id_add = data.getStringArrayList("dalibao_id_save");
				for (int y = 0; y < firstPageAdapterUtils_add.size(); y++) {
					firstPageAdapterUtils.add(firstPageAdapterUtils_add.get(y));
				}
				for (int y = 0; y < course_id_add.size(); y++) {
					course_id.add(course_id_add.get(y));
				}
				for (int y = 0; y < dalibao_id_add.size(); y++) {
					dalibao_id.add(dalibao_id_add.get(y));
				}
			} else {
				firstPageAdapterUtils = data.getParcelableArrayList("data_set");
				course_id = data.getStringArrayList("course_id_save");
				dalibao_id = data.getStringArrayList("dalibao_id_save");
			}
			// The adapter is given the whole accumulated list each time, not just the new batch.
			adapter.setList(firstPageAdapterUtils);
			Log.d("11111111111111111", firstPageAdapterUtils + "");
			switch (msg.what) {
			case 0:
				if(getActivity()!=null){
				lstv.onRefreshComplete();
				}
				break;

			case 1:
				lstv.onLoadComplete();
				break;
			}
			// On load-more, only the new batch's size is reported: a page 3 that returns 0 rows
			// reports 0 even though 20 rows are shown.
			if (msg.what == 1) {
				lstv.setResultSize(firstPageAdapterUtils_add.size());
			} else {
				lstv.setResultSize(firstPageAdapterUtils.size());
			}
		};
	};

	/**
	 * what is 0 to replace the lists and 1 to append to them; it comes back unchanged as msg.what.
	 */
	private void loadData(final int what) {
		what_info = what;
		// The page of this load, fixed before the worker starts.
		final int load_page = page;
		new Thread(new Runnable() {
			// These lists belong to the worker and shadow the fragment fields of the same names;
			// each load builds a fresh set, which is handed to the handler through the Bundle.
			ArrayList<FirstPageAdapterUtils> firstPageAdapterUtils = new ArrayList<FirstPageAdapterUtils>();
			ArrayList<String> course_id_save = new ArrayList<String>();
			ArrayList<String> dalibao_id_save = new ArrayList<String>();

			@SuppressLint("NewApi")
			public void run() {
				HttpClient httpclient = new HttpClient();
				HttpClient httpclient01 = new HttpClient();
				GetMethod httpget = new GetMethod(
						"http://m.coursehub.example/port/video/get_video_list?pagesize=10"
								+ "&PB_page=" + load_page);
				GetMethod httpget01 = new GetMethod(
						"http://m.coursehub.example/port/video/get_album_list?page="
								+ load_page);
				// true only when both lists were read and parsed whole
				boolean loaded = false;
				try {
					// A 700 ms pause comes before both requests; an interrupt during it skips both
					// requests and sends loaded as false.
					Thread.sleep(700);
					// If the album part succeeds but the video part fails, the partial lists are
					// still sent, but with loaded false, so the handler ignores them.
					httpclient01.executeMethod(httpget01);
					byte[] by01 = httpget01.getResponseBody();
					// The reply bytes are decoded with the platform default charset.
					String response01 = new String(by01);
					JSONObject obj_libao = new JSONObject(response01);
					String data_libao = obj_libao.getString("list").toString();
					JSONArray array_libao = new JSONArray(data_libao);
					for (int k = 0; k < array_libao.length(); k++) {
						JSONObject obj_libao01 = array_libao.getJSONObject(k);
						String imgurl01 = obj_libao01.getString("imgurl")
								.toString();
						String video_title01 = obj_libao01
								.getString("album_title").toString();
						// Albums have no teacher, and their intro text fills the duration slot of
						// the row.
						String teacher_id01 = "";
						course_id_save.add(obj_libao01.getString("id"));
						dalibao_id_save.add("大礼包");
						String duration01 = obj_libao01
								.getString("album_intro").toString();
						String v_price01 = obj_libao01.getString("price")
								.toString();
						FirstPageAdapterUtils firstPageAdapterUtils_data = new FirstPageAdapterUtils(
								imgurl01, video_title01, teacher_id01,
								duration01, v_price01);
						firstPageAdapterUtils.add(firstPageAdapterUtils_data);
					}

					httpclient.executeMethod(httpget);
					byte[] by = httpget.getResponseBody();
					String response = new String(by);
					JSONObject reply = new JSONObject(response);
					String data_list = reply.getString("list").toString();
					JSONArray array = new JSONArray(data_list);
					for (int j = 0; j < array.length(); j++) {
						JSONObject obj = array.getJSONObject(j);
						String imgurl = obj.getString("imgurl").toString();
						String video_title = obj.getString("video_title")
								.toString();
						String teacher_id = obj.getString("teacher_name")
								.toString();
						// For example, a jieNum of 12 gives "共12节".
						String duration = "共"
								+ obj.getString("jieNum").toString() + "节";
						String v_price = obj.getString("t_price").toString();
						course_id_save.add(obj.getString("id"));
						dalibao_id_save.add("一般课程");
						FirstPageAdapterUtils firstPageAdapterUtils_data = new FirstPageAdapterUtils(
								imgurl, video_title, teacher_id, duration,
								v_price);
						firstPageAdapterUtils.add(firstPageAdapterUtils_data);
					}
					loaded = true;
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Both connections are released after success and after each caught exception.
				httpget.releaseConnection();
				httpget01.releaseConnection();
				// The Bundle is always sent, even after an exception, so that the list's refresh
				// or load ends; loaded tells the handler whether the page arrived whole.
				Bundle data = new Bundle();
				data.putBoolean("loaded", loaded);
				data.putInt("page", load_page);
				data.putParcelableArrayList("data_set", firstPageAdapterUtils);
				data.putStringArrayList("course_id_save", course_id_save);
				data.putStringArrayList("dalibao_id_save", dalibao_id_save);
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		do_refresh = 2;
		// Resetting page to 1 and loading with what 0 makes the reply replace all three lists.
		page = 1;
		loadData(0);

	}

	@Override
	public void onLoad() {
		// page is incremented before loading, and what 1 has the reply appended.
		page++;
		do_refresh = 1;
		loadData(1);
	}
}
