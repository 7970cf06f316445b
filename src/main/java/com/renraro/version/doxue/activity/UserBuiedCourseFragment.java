/*
 * Shows the signed-in user's purchased courses as a paged list. If no uid is saved in the "DOUXUE"
 * preferences, an empty-state layout is inflated and nothing is loaded. Otherwise the first page
 * last cached under "buied_allcourse_list" is shown at once, and doInBackGround fetches pages of
 * ten by page number, caching page 1's "data" string. The isRefresh flag links the steps: the
 * cached display and a pull-down refresh both set it, so the next list passed to callBackListData
 * replaces the rows instead of being appended, and that callback always clears it.
 */
package com.renraro.version.doxue.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.doxue.R;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.renraro.cuplmba.utils.CourseBuiedUtils;
import com.renraro.cuplmba.utils.CourseBuiedUtils01;
import com.renraro.questionbank.json.XpathJson;
import com.renraro.version.adapter.CourseAllBuiedAdapter01;
import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;
import com.renraro.zdgymba.listview.LoadMoreListView;
import com.renraro.zdgymba.listview.TotiPotentListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBuiedCourseFragment extends Fragment implements TotiPotentListView.ICommViewListener,View.OnClickListener{

	private Context context;
	/**
	 * 判断是否刷新数据
	 */
	private boolean isRefresh = false;
	private TotiPotentListView loadDataView = null;
	private CourseAllBuiedAdapter01 adapter = null;
	private LoadMoreListView loadMoreListView = null;
	private View view;
	private UserBuiedCourseFragment instance;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String uid,token;
	private String have_cache;
	private ImageView goto_select_course;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in a field and reused on later calls; it must first be
		// detached from its old parent, because Android throws when a view that already has a
		// parent is added to another.
		if (view == null) {
			context=getActivity().getBaseContext();
			instance = this;
			preferences = instance.getActivity().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
			uid = preferences.getString("uid", "");
			// With no uid, initView is not called, so loadDataView, adapter and editor stay null
			// for this instance.
			if (TextUtils.isEmpty(uid)) {
				view = inflater.inflate(R.layout.version_course_zero, container, false);
			} else {
				view = inflater.inflate(R.layout.newversion_personal_course, container, false);
				editor = preferences.edit();
				token = preferences.getString("token", "");
				have_cache = preferences.getString("buied_allcourse_list", "");
				initView();
			}
		}else{
			ViewGroup parent = (ViewGroup)view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void initView() {
		loadDataView=(TotiPotentListView)view.findViewById(R.id.loaddataview);
		loadDataView.setCommViewListener(this);
		loadMoreListView=loadDataView.getLoadMoreListView();
		loadDataView.setListViewDriver(0);
		adapter = new CourseAllBuiedAdapter01(getActivity());
		loadMoreListView.setAdapter(adapter);
		loadMoreListView.setDivider(getResources().getDrawable(R.color.listview_devider));
		loadMoreListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_devider));
		loadDataView.initData();
		try {
			// Rows from the cache are shown before any reply and isRefresh is set, so the first
			// list delivered clears them: with 10 cached rows and a page 1 reply of 10, the
			// adapter ends with 10 rows, not 20.
			if (!TextUtils.isEmpty(have_cache)&&!TextUtils.isEmpty(uid)) {
				XpathJson xpathJson = XpathJson.getInstance();
				List<CourseBuiedUtils01> infos = xpathJson.getCourseBuiedUtils01(have_cache);
				List<Object> list = new ArrayList<Object>();
				if (infos != null) {
					for (CourseBuiedUtils01 info : infos) {
						list.add(info);
					}
					loadDataView.getRequestDataAsyncTask().hidePullLoadMoreDataStatus();
					isRefresh = true;
					adapter.setList(list, true);
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
	}
	
	ArrayList<CourseBuiedUtils> CourseBuiedUtils_cache=new ArrayList<CourseBuiedUtils>();
	ArrayList<CourseBuiedUtils> CourseBuiedUtils=new ArrayList<CourseBuiedUtils>();
	ArrayList<CourseBuiedUtils> CourseBuiedUtils_add=new ArrayList<CourseBuiedUtils>();
	
	private int page=1;
	ArrayList<String> video_id=new ArrayList<String>();
	ArrayList<String> vid=new ArrayList<String>();
	ArrayList<String> duration=new ArrayList<String>();
	ArrayList<String> looked_vid=new ArrayList<String>();
	ArrayList<String> looked_title=new ArrayList<String>();
	private String uid_query;
	@Override
	public List<Object> doInBackGround(int CurrentPage) {
		String response = "";
		String url="https://m.coursehub.example/port/ucenter/get_myvideo_list_all";
		MbaParameters params = new MbaParameters();
		params.add("uid", uid);
		params.add("token", token+"");
		params.add("page", CurrentPage+"");
		params.add("pagesize", "10");
		try {
			response = HttpRequest.openUrl(context, url, "GET", params);
			JSONObject json_data=new JSONObject(response);
			response = json_data.getString("data").toString();
		} catch (MbaException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that is not JSON or has no "data" is neither cached nor parsed as the list.
			response = "";
		}
		if(!TextUtils.isEmpty(response)){
			// Only page 1 is cached, so the next opening shows the start of the list rather than
			// the last page fetched.
			if(CurrentPage==1){
				editor.putString("buied_allcourse_list", response);
				editor.commit();
			}
			XpathJson xpathJson = XpathJson.getInstance();
			List<CourseBuiedUtils01> infos = xpathJson.getCourseBuiedUtils01(response);
			List<Object> list = new ArrayList<Object>();
			if(infos!=null){
				for(CourseBuiedUtils01 info :infos){
					list.add(info);
				}
				return list;
			}
		}
		return null;
	}

	@Override
	public void callBackListData(List<Object> list) {
		// A null list leaves the shown rows untouched but still clears isRefresh, so after a
		// failed refresh the next page is appended to the old rows.
		if(list!=null){
			if (isRefresh) {
				adapter.clear();
			}
			adapter.setList(list, true);
		}
		isRefresh = false;
	}
	
	/* 下拉刷新数据 */
	@Override
	public void onHeadRefresh() {
		// The flag makes the next list passed to callBackListData clear the adapter before it is
		// shown.
		isRefresh = true;
	}

	@Override
	public void onClick(View v) {
	}
}
