/*
 * Shows a paged course list in a pull-to-refresh list, first filling it from the page-1 JSON
 * cached in shared preferences and then loading pages from a remote endpoint. Through the
 * ICommViewListener callbacks, the list view asks doInBackGround for a page and hands the result
 * to callBackListData. onHeadRefresh and the cache path set isRefresh so that the next result
 * replaces the adapter's rows instead of being appended. Page-1 responses are written back under
 * "all_course_info" for the next start. initView must run before the callbacks, because it sets
 * the context, editor and adapter they use.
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
 * 全部课程列表的Fragment
 */
public class AllCourseFragment extends BaseFragment implements
		TotiPotentListView.ICommViewListener {

	private FirstPageAdapter adapter;
	/** 是否刷新 */
	private boolean isRefresh = false;
	/** 页数 */
	@SuppressWarnings("unused")
	private int page = 1;
	/** 上下文对象 */
	private Context context;
	private TotiPotentListView loadDataView = null;
	private LoadMoreListView loadMoreListView = null;
	private View view;
	private String have_cache;
	private SharedPreferences.Editor editor;

	public static AllCourseFragment newInstance() {
		AllCourseFragment fragment = new AllCourseFragment();
		return fragment;
	}

	/**
	 * Runs initView here rather than in onCreateView, because getView() only returns the inflated
	 * layout once onCreateView has returned.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(getView());
	}

	/**
	 * 覆写该方法，在此添加界面所要用到的布局
	 * 
	 * @param inflater
	 *            布局引用器，可用此进行布局渲染
	 * @param container
	 *            父布局
	 * @param savedInstanceState
	 *            保存的实例状态
	 * @return View 布局渲染后的UI页面根视图View
	 * */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.version_course_album, container, false);
	}

	private void initView(View view) {
		context = getActivity().getBaseContext();
		preferences = context.getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// An empty-string default means that no page has been cached yet, so the cache block below
		// is skipped.
		have_cache = preferences.getString("all_course_info", "");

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
			if (!TextUtils.isEmpty(have_cache)) {
				XpathJson xpathJson = XpathJson.getInstance();
				List<InterviewBean> interviewinfos = xpathJson
						.getInterviewBean(have_cache);
				// 数据源
				List<Object> list = new ArrayList<Object>();
				if (interviewinfos != null) {
					// 将缓存数据放到适配器上
					for (InterviewBean info : interviewinfos) {
						list.add(info);
					}
					// Cached rows are already showing, so the load-more status is hidden.
					loadDataView.getRequestDataAsyncTask()
							.hidePullLoadMoreDataStatus();
					// Setting the flag makes the first network result clear the cached rows. For
					// example, 10 cached rows plus a fresh page 1 of 10 would otherwise show 20
					// rows, with each course listed twice.
					isRefresh = true;
					adapter.setList(list, true);// 将数据放到适配器上
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one page of 10 courses and returns them as adapter rows. It returns null when the
	 * request throws, when the reply is not JSON or has no "list", or when parsing yields null.
	 */
	public List<Object> doInBackGround(int CurrentPage) {

		String response = "";
		String url = "http://m.doxue.com/port/video/get_video_list";
		MbaParameters params = new MbaParameters();
		params.add("vcattype", "0");
		params.add("PB_page", CurrentPage + "");
		params.add("pagesize", "10");


		try {
			response = HttpRequest.openUrl(context, url, "GET", params);
			JSONObject obj;
			obj = new JSONObject(response);
			// Only the "list" field is kept. That substring is what gets cached and parsed.
			response = obj.getString("list").toString();
		} catch (MbaException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			// The raw body is cleared here, so that a non-JSON reply is neither cached nor parsed.
			// If openUrl throws instead, response is still "" from its initialiser.
			response = "";
		}

		if (!TextUtils.isEmpty(response)) {
			// 缓存第一页数据
			if (CurrentPage == 1) {
				editor.putString("all_course_info", response);
				editor.commit();
			}

			XpathJson xpathJson = XpathJson.getInstance();
			List<InterviewBean> infos = xpathJson.getInterviewBean(response);
			// 数据源
			List<Object> list = new ArrayList<Object>();

			if (infos != null) {
				for (InterviewBean info : infos) {
					list.add(info);
				}
				return list;
			}

		}
		return null;
	}

	/**
	 * A null list leaves the rows untouched. The flag is reset either way, so a failed refresh
	 * cannot cause a later page load to wipe the list.
	 */
	public void callBackListData(List<Object> backList) {
		// 如果是有数据，则继续加载
		if (backList != null) {
			if (isRefresh) {
				adapter.clear();
			}
			adapter.setList(backList, true);
		}
		isRefresh = false;
	}

	/**
	 * Marks the next callBackListData result as a replacement for the current rows.
	 */
	public void onHeadRefresh() {
		isRefresh = true;
	}

}
