/*
 * Stacks a status header and a LoadMoreListView vertically and drives the paging for a listener.
 * initData, a pull past the threshold, or the list reaching its end each call loadPage, which
 * records the page number and starts a new task. The task calls the listener's doInBackGround on
 * the worker thread and callBackListData on the main thread. currentPage, hasMore and the latest
 * task are shared by these paths, and isLoading keeps load-more and refresh from starting while a
 * load runs.
 */
package com.renraro.zdgymba.listview;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.doxue.R;

import java.util.List;

/**
 * Pull-to-refresh and load-more list: a status header above a LoadMoreListView. It counts the pages
 * from 1; the listener loads a page off the main thread and gets its rows back on it.
 */
public class TotiPotentListView extends LinearLayout implements LoadMoreListView.OnLoadMoreListener {

	public interface ICommViewListener {
		/** Loads page CurrentPage (runs off the main thread); null when it failed. */
		List<Object> doInBackGround(int CurrentPage);

		/** Gets what doInBackGround returned (runs on the main thread). */
		void callBackListData(List<Object> list);

		/** A pull down starts loading again from page 1. */
		void onHeadRefresh();
	}

	private ICommViewListener commViewListener;
	private LoadMoreListView loadMoreListView;
	private TextView headerText;
	private RequestDataAsyncTask requestDataAsyncTask;
	/**
	 * The page of the latest load, set before that load finishes, so a failed page still counts as
	 * current.
	 */
	private int currentPage = 1;
	/**
	 * Cleared by an empty or failed page, and set again by any page that has rows.
	 */
	private boolean hasMore = true;
	private float downY;
	private int pullDistance;

	public TotiPotentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		View header = LayoutInflater.from(context).inflate(R.layout.listview_status_row, this, false);
		headerText = (TextView) header.findViewById(R.id.list_status_text);
		addView(header);
		loadMoreListView = new LoadMoreListView(context, null);
		loadMoreListView.setOnLoadMoreListener(this);
		addView(loadMoreListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 60 dp in pixels; for example 120 px at density 2.0.
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
	}

	public void setCommViewListener(ICommViewListener commViewListener) {
		this.commViewListener = commViewListener;
	}

	public LoadMoreListView getLoadMoreListView() {
		return loadMoreListView;
	}

	/** Sets the height of the dividers between the rows. */
	public void setListViewDriver(int height) {
		loadMoreListView.setDividerHeight(height);
	}

	/** Loads page 1. */
	public void initData() {
		loadMoreListView.setFooterText("正在加载…");
		loadPage(1);
	}

	/** The task of the latest load. */
	public RequestDataAsyncTask getRequestDataAsyncTask() {
		return requestDataAsyncTask;
	}

	@Override
	public void onLoadMore() {
		// Reached from the list's posted check; ignored after the last page, or while any load, a
		// refresh included, is running.
		if (hasMore && !isLoading()) {
			loadMoreListView.setFooterText("正在加载…");
			// Example: after page 3 loaded with rows, this asks for page 4.
			loadPage(currentPage + 1);
		}
	}

	private boolean isLoading() {
		return requestDataAsyncTask != null && requestDataAsyncTask.getStatus() != AsyncTask.Status.FINISHED;
	}

	private void loadPage(int page) {
		currentPage = page;
		requestDataAsyncTask = new RequestDataAsyncTask();
		requestDataAsyncTask.execute(page);
	}

	private void setHeaderText(String text) {
		headerText.setText(text);
		headerText.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	/** A pull down at the top of the list, released further than pullDistance, reloads page 1. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Measured in screen coordinates from the last ACTION_DOWN, so the list's own scrolling
		// does not change it.
		float dy = ev.getRawY() - downY;
		// At the top means the first row is position 0 and not scrolled up; an empty list counts
		// as well.
		boolean atTop = loadMoreListView.getFirstVisiblePosition() == 0
				&& (loadMoreListView.getChildCount() == 0 || loadMoreListView.getChildAt(0).getTop() >= 0);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (atTop && dy > 0 && !isLoading()) {
				// Only the text changes while pulling; the header does not follow the finger.
				setHeaderText(dy > pullDistance ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (atTop && dy > pullDistance && !isLoading()) {
				// setCommViewListener must have been called by now; the listener is told before
				// page 1 loads, so it can clear its rows first.
				commViewListener.onHeadRefresh();
				setHeaderText("正在刷新…");
				// Example with pullDistance 120: a release 150 px below the down point refreshes,
				// while one at 100 px only hides the header.
				loadPage(1);
			} else if (!isLoading()) {
				setHeaderText(null);
			}
			break;
		}
		// Always passed on, so the list still scrolls during a pull.
		return super.dispatchTouchEvent(ev);
	}

	public class RequestDataAsyncTask extends AsyncTask<Integer, Void, List<Object>> {

		@Override
		protected List<Object> doInBackground(Integer... params) {
			return commViewListener.doInBackGround(params[0]);
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			// An empty or failed page ends the loading of more pages until the next refresh.
			hasMore = result != null && result.size() > 0;
			// Runs before the end text is set, so 没有更多了 stays shown only after the last page.
			hidePullLoadMoreDataStatus();
			if (!hasMore) {
				loadMoreListView.setFooterText("没有更多了");
			}
			// Gets null after a failure, so the listener must handle that case.
			commViewListener.callBackListData(result);
		}

		/** Hides the refreshing / loading text while this task runs (e.g. when cached rows are shown). */
		public void hidePullLoadMoreDataStatus() {
			setHeaderText(null);
			loadMoreListView.setFooterText(null);
		}
	}
}
