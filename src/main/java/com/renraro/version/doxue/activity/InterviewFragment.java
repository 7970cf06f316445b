/*
 * Shows a paged list of interview courses from the video list endpoint, and keeps the last first
 * page in SharedPreferences under 'interview_course'. The layout is inflated in onCreateView but
 * wired only in onActivityCreated, once getView() and getActivity() are both available. Cached
 * rows go in at once, with isRefresh set. doInBackGround then fetches pages of 10 and replaces the
 * cache on page 1. While isRefresh holds, callBackListData clears the adapter before adding the
 * first result.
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

/**
 * 本类为面试课程列表的Fragment
 */
public class InterviewFragment extends BaseFragment implements TotiPotentListView.ICommViewListener {
	
	private boolean isRefresh = false;
	private int page = 1;
	private FirstPageAdapter adapter;
	//设置课程Fragment对象
	private View view;
	private Context context;
	//下拉刷新、加载更多的列表控件
	private TotiPotentListView loadDataView = null;
	private LoadMoreListView loadMoreListView = null;
	private SharedPreferences.Editor editor;
	private String have_cache;

	/**
	 * 实例化Fragment
	 */
	public static InterviewFragment newInstance() {
		InterviewFragment fragment = new InterviewFragment();
		return fragment;
	}

	/**
	 * initView needs the view returned by onCreateView, so it runs here, after that view exists.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(getView());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.version_course_album, container, false);
	}

	private void initView(View view) {
		context = getActivity().getBaseContext();
		preferences = context.getSharedPreferences("DOUXUE",Context.MODE_PRIVATE);
		editor = preferences.edit();
		// This is the same key that doInBackGround stores page 1 under.
		have_cache = preferences.getString("interview_course", "");
		//下拉刷新、加载更多的列表控件
		loadDataView = (TotiPotentListView)view.findViewById(R.id.loaddataview);
		loadDataView.setCommViewListener(this);
		loadMoreListView = loadDataView.getLoadMoreListView();
		loadDataView.setListViewDriver(0);
		//实例化适配器
		adapter = new FirstPageAdapter(getActivity());
		loadMoreListView.setAdapter(adapter);
		loadMoreListView.setDivider(getResources().getDrawable(R.color.listview_devider));
		loadMoreListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_devider));
		loadDataView.initData();	//开始加载数据
		
		try {
			if(!TextUtils.isEmpty(have_cache)){
				XpathJson xpathJson = XpathJson.getInstance();
				List<InterviewBean> infos = xpathJson.getInterviewBean(have_cache);
				List<Object> list = new ArrayList<Object>();
				if (infos != null) {
					for (InterviewBean info : infos) {
						list.add(info);
					}
					loadDataView.getRequestDataAsyncTask().hidePullLoadMoreDataStatus();
					// Makes callBackListData empty the adapter before the first network page
					// arrives, so the cached rows are not kept beside it.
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

	/**
	 * Requests page CurrentPage, sent as PB_page with vcattype fixed at 2 and 10 rows per page.
	 * Returns InterviewBean rows, or null on a failed request, a missing 'list' field or a null
	 * parse.
	 */
	@Override
	public List<Object> doInBackGround(int CurrentPage) {
		String response = "";
		String url = "http://m.lessons.example/port/video/get_video_list";
		MbaParameters parameters = new MbaParameters();
		parameters.add("vcattype", "2");
		parameters.add("PB_page",String.valueOf(CurrentPage));
		parameters.add("pagesize", "10");
		
		try {
			response = HttpRequest.openUrl(context, url, "GET", parameters);
			JSONObject json = new JSONObject(response);
			response = json.getString("list").toString();
		} catch (MbaException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			// Needed because response already holds the raw body; without the reset, that body
			// would be cached and parsed.
			response = "";
		}
		
		if(!TextUtils.isEmpty(response)){
			// Writing only page 1 keeps the cache to the newest first page.
			if(CurrentPage == 1){
				editor.putString("interview_course", response);
				editor.commit();
			}
			XpathJson xpathJson = XpathJson.getInstance();
			List<InterviewBean> infos = xpathJson.getInterviewBean(response);
			List<Object> list = new ArrayList<Object>();
			if(infos != null){
				for (InterviewBean info : infos) {
					list.add(info);
				}
				return list;
			}
			
		}
		return null;
	}

	/**
	 * isRefresh is cleared even when list is null, so a failed refresh leaves the old rows in
	 * place and the next page is added without a clear.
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
	 * Sets only the flag; callBackListData acts on it when the next result comes in.
	 */
	@Override
	public void onHeadRefresh() {
		isRefresh = true;
	}
}
