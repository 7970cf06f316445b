/*
 * Adds a status header and footer to a ListView and drives them from touch and scroll. A long
 * enough pull down at the top calls onRefresh, and reaching the last data row calls onLoad. The
 * flags isRefreshing, isLoading and isLoadFull keep the two requests from overlapping or
 * repeating. The owner clears them through onRefreshComplete, onLoadComplete and setResultSize.
 */
package com.renraro.autolistview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.doxue.R;

/**
 * ListView with a pull-to-refresh header row (position 0) and a load-more footer row after the data
 * rows. The owner loads the pages itself and reports back with onRefreshComplete, onLoadComplete
 * and setResultSize.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	/** Rows per page; a smaller result is the last page. */
	private static final int pageSize = 10;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private TextView headerText;
	private TextView footerText;
	/** The owner loads page 1 at once and ends it with onRefreshComplete, as after a pull down. */
	private boolean isRefreshing = true;
	/**
	 * True from onLoad until onLoadComplete; no further load starts meanwhile.
	 */
	private boolean isLoading = false;
	/**
	 * Set by setResultSize once a page comes back short. It stops all further loads until a later
	 * setResultSize clears it.
	 */
	private boolean isLoadFull = false;
	/**
	 * Whether the last data row was in view at the previous scroll callback, so a load is posted
	 * only on arriving there.
	 */
	private boolean atEnd = false;
	private float downY;
	private int pullDistance;

	private Runnable load = new Runnable() {
		@Override
		public void run() {
			// asked again: rows may have come in since the layout that posted this
			if (onLoadListener != null && !isLoading && !isRefreshing && !isLoadFull && lastRowShown()) {
				isLoading = true;
				setText(footerText, "正在加载…");
				onLoadListener.onLoad();
			}
		}
	};

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.listview_status_row, this, false);
		headerText = (TextView) header.findViewById(R.id.list_status_text);
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.listview_status_row, this, false);
		footerText = (TextView) footer.findViewById(R.id.list_status_text);
		// the owner starts loading the first page at once
		setText(footerText, "正在加载…");
		addFooterView(footer, null, false);
		setOnScrollListener(this);
		// 60 density-independent pixels, for example 120 pixels at density 2.0.
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void onRefreshComplete() {
		isRefreshing = false;
		// a fresh page 1 whose last row is already in view may load the next page
		atEnd = false;
		setText(headerText, null);
	}

	public void onLoadComplete() {
		isLoading = false;
	}

	/** The number of rows the last load brought: fewer than a page means there is no more. */
	public void setResultSize(int resultSize) {
		// A result of 10 rows keeps loading on; 7 rows means the end.
		isLoadFull = resultSize < pageSize;
		setText(footerText, isLoadFull ? "没有更多了" : "上拉加载更多");
	}

	private void setText(TextView textView, String text) {
		textView.setText(text);
		textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	/** A pull down at the top of the list, released further than pullDistance, refreshes. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN this dy uses the previous gesture's downY, but it is not read.
		float dy = ev.getRawY() - downY;
		boolean atTop = getFirstVisiblePosition() == 0;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (atTop && dy > 0 && !isRefreshing) {
				setText(headerText, dy > pullDistance ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (atTop && dy > pullDistance && !isRefreshing && onRefreshListener != null) {
				isRefreshing = true;
				setText(headerText, "正在刷新…");
				onRefreshListener.onRefresh();
			} else if (!isRefreshing) {
				// A short pull, or a pull not at the top, just hides the header again.
				setText(headerText, null);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads when the last data row comes into view, once per arrival at the end.
		boolean end = lastRowShown();
		if (end && !atEnd) {
			// Posted rather than run, so the load happens after the current scroll and layout pass
			// and its checks see the settled list.
			post(load);
		}
		atEnd = end;
	}

	/** The last data row is in view. */
	private boolean lastRowShown() {
		// The counts include header and footer: with 10 data rows getCount is 12, so the last data
		// row is position 10 and must be visible. A list of only header and footer never counts as
		// shown.
		return getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount();
	}
}
