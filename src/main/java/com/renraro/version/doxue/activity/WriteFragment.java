/*
 * Shows a paged list of videos requested with vcattype 1, using the TotiPotentListView load-more
 * view. initView runs from onActivityCreated, once the layout from onCreateView is attached. It
 * first shows page 1 as last cached under "write_course" in the "DOUXUE" preferences.
 * doInBackGround requests pages of ten by page number, caches page 1's "list" string and parses it
 * into InterviewBean rows. The isRefresh flag is set by the cached display and by a pull-down
 * refresh, so the next list passed to callBackListData replaces the rows; that callback always
 * clears the flag.
 */
package com.renraro.version.doxue.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.doxue.R;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.renraro.questionbank.json.XpathJson;
import com.renraro.version.adapter.FirstPageAdapter;
import com.renraro.version.bean.InterviewBean;
import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;
import com.renraro.zdgymba.listview.LoadMoreListView;
import com.renraro.zdgymba.listview.TotiPotentListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteFragment extends BaseFragment implements TotiPotentListView.ICommViewListener{


	private Context context;
	/**
	 * 判断是否刷新数据
	 */
	private boolean isRefresh = false;
	private TotiPotentListView loadDataView = null;
	private FirstPageAdapter adapter = null;
	private LoadMoreListView loadMoreListView = null;
	private View view;

	private SharedPreferences.Editor editor;
	private String have_cache;

	/**
	 * Takes no arguments and sets nothing beyond the default constructor.
	 */
	public static WriteFragment newInstance() {
		WriteFragment fragment = new WriteFragment();
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() returns the inflated layout only after onCreateView has returned it, so
		// initView cannot run earlier.
		initView(getView());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.version_course_album, container, false);
	}

	private void initView(View view) {
		context=getActivity().getBaseContext();
		preferences = context.getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		editor = preferences.edit();
		have_cache = preferences.getString("write_course", "");
		loadDataView = (TotiPotentListView) view.findViewById(R.id.loaddataview);
		loadDataView.setCommViewListener(this);
		loadMoreListView = loadDataView.getLoadMoreListView();
		loadDataView.setListViewDriver(0);
		adapter = new FirstPageAdapter(getActivity());
		loadMoreListView.setAdapter(adapter);
		loadMoreListView.setDivider(getResources().getDrawable(R.color.listview_devider));
		loadMoreListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_devider));
		loadDataView.initData();
		try {
			// Cached rows are shown with isRefresh set, so the first list delivered clears them
			// instead of appending to them.
			if (!TextUtils.isEmpty(have_cache)) {
				XpathJson xpathJson = XpathJson.getInstance();
				List<InterviewBean> infos = xpathJson.getInterviewBean(have_cache);
				List<Object> list = new ArrayList<Object>();
				if (infos != null) {
					for (InterviewBean info : infos) {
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

	private int page=1;
	@Override
	public List<Object> doInBackGround(int CurrentPage) {
		String response = "";
		String url="http://m.coursehub.example/port/video/get_video_list";
		MbaParameters params = new MbaParameters();
		params.add("vcattype", "1");
		params.add("PB_page", CurrentPage+"");
		params.add("pagesize", "10");
		try {
			response = HttpRequest.openUrl(context, url, "GET", params);
			JSONObject json_data=new JSONObject(response);
			response = json_data.getString("list").toString();
		} catch (MbaException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			response = "";
		}
		if(!TextUtils.isEmpty(response)){
			// Only page 1 is cached, so the next opening starts from the top of the list.
			if(CurrentPage==1){
				editor.putString("write_course", response);
				editor.commit();
			}
			XpathJson xpathJson = XpathJson.getInstance();
			List<InterviewBean> infos = xpathJson.getInterviewBean(response);
			List<Object> list = new ArrayList<Object>();
			if(infos!=null){
				for(InterviewBean info :infos){
					list.add(info);
				}
				return list;
			}
		}
		return null;
	}

	@Override
	public void callBackListData(List<Object> list) {
		// A null list keeps the current rows but still clears isRefresh, so the next delivered
		// page is appended.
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
		// The flag makes the next list passed to callBackListData clear the adapter first.
		isRefresh = true;
	}
}
