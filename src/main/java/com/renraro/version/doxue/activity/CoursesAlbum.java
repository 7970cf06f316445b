/*
 * Shows a paged list of course albums fetched over HTTP, and keeps the last first page cached in
 * SharedPreferences. onCreateView reads the cached JSON, and initView wires the pull-to-refresh
 * list and shows the cached rows at once. doInBackGround fetches a page, stores page 1 as the new
 * cache and turns its 'list' array into CourseAlbumBean rows. callBackListData hands those rows to
 * the adapter. isRefresh is the state these callbacks share: the cache path and onHeadRefresh set
 * it, and callBackListData acts on it and then clears it.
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

import com.example.doxue.R;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.renraro.questionbank.json.XpathJson;
import com.renraro.version.adapter.CourseAlbumListAdapter;
import com.renraro.version.bean.CourseAlbumBean;
import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;
import com.renraro.zdgymba.listview.LoadMoreListView;
import com.renraro.zdgymba.listview.TotiPotentListAllView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类为课程专辑的Fragment
 */

public class CoursesAlbum extends Fragment implements TotiPotentListAllView.ICommViewListener, View.OnClickListener {
	
	//课程专辑列表Adapter
	private CourseAlbumListAdapter adapter;
	private boolean isRefresh = false;
	private int page = 1;
	//设置课程Fragment对象
	private View view;
	private Context context;
	//下拉刷新、加载更多的列表控件
	private TotiPotentListAllView loadDataView = null;
	private LoadMoreListView loadMoreListView = null;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String have_cache;
	

	/**
	 * 实例化Fragment
	 */
	public static CoursesAlbum newInstance() {
		CoursesAlbum fragment = new CoursesAlbum();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.version_allcourse_album, container, false);
		context = getActivity().getBaseContext();
		// Reads the same preferences file and key that doInBackGround writes page 1 into, so the
		// last good first page is shown on the next launch before the network answers.
		preferences = context.getSharedPreferences("DOUXUE",Context.MODE_PRIVATE);
		editor = preferences.edit();
		have_cache = preferences.getString("course_album_list", "");
		initView();
		return view;
	}

	private void initView() {
		//下拉刷新、加载更多的列表控件
		loadDataView = (TotiPotentListAllView)view.findViewById(R.id.loaddataview);
		loadDataView.setCommViewListener(this);
		loadMoreListView = loadDataView.getLoadMoreListView();
		loadDataView.setListViewDriver(0);
		//实例化适配器
		adapter = new CourseAlbumListAdapter(getActivity());
		loadMoreListView.setAdapter(adapter);
		loadMoreListView.setDivider(getResources().getDrawable(R.color.listview_devider));
		loadMoreListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_devider));
		loadDataView.initData();	//开始加载数据
		try {
			if(!TextUtils.isEmpty(have_cache)){
				XpathJson xpathJson = XpathJson.getInstance();
				List<CourseAlbumBean> infos = xpathJson.getCourseAlbumBean(have_cache);
				List<Object> list = new ArrayList<Object>();
				if (infos != null) {
					for (CourseAlbumBean info : infos) {
						list.add(info);
					}
					loadDataView.getRequestDataAsyncTask().hidePullLoadMoreDataStatus();
					// Set so that callBackListData empties the adapter before the first network
					// result is added, which drops the rows restored from the cache.
					isRefresh = true;
					adapter.setList(list, true);
				}
			}
			
		} catch (JsonSyntaxException e1) {
			e1.printStackTrace();
		} catch (JsonParseException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {}

	/**
	 * Called through the listener with the page number to load, asking for 50 albums per page.
	 * Returns the page as CourseAlbumBean objects, or null when the request failed, the body had
	 * no 'list' field, or the parser returned null.
	 */
	@Override
	public List<Object> doInBackGround(int CurrentPage) {
		String response = "";
		String url = "http://m.lessons.example/port/video/get_album_list";
		MbaParameters parameters = new MbaParameters();
		parameters.add("page", String.valueOf(CurrentPage));
		parameters.add("pagesize", "50");
		
		try {
			response = HttpRequest.openUrl(context, url, "GET", parameters);
			JSONObject json = new JSONObject(response);
			response = json.getString("list").toString();
		} catch (MbaException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			// Reset because response already holds the raw body at this point; without it, a body
			// with no 'list' field would be cached and parsed as album data.
			response = "";
		}
		
		if(!TextUtils.isEmpty(response)){
			// Only page 1 is written, so the cache holds the newest first page and never a later
			// one.
			if(CurrentPage == 1){
				editor.putString("course_album_list", response);
				editor.commit();
			}
			XpathJson xpathJson = XpathJson.getInstance();
			List<CourseAlbumBean> infos = xpathJson.getCourseAlbumBean(response);
			List<Object> list = new ArrayList<Object>();
			if(infos != null){
				for (CourseAlbumBean info : infos) {
					list.add(info);
				}
				return list;
			}
		}
		return null;
	}

	/**
	 * Receives what doInBackGround returned. A null list leaves the adapter untouched, yet
	 * isRefresh is still cleared, so after a failed refresh the next loaded page is added without
	 * a clear.
	 */
	@Override
	public void callBackListData(List<Object> list) {
		if (list != null) {
			if (isRefresh) {
				adapter.clear();
			}
			adapter.setList(list, true);
		}
		isRefresh = false;
	}

	/**
	 * Only sets the flag; the reload is not started here, and the flag takes effect in the next
	 * callBackListData.
	 */
	@Override
	public void onHeadRefresh() {
		isRefresh = true;
	}
}
