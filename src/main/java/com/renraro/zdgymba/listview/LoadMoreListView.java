/*
 * A ListView that adds a footer row for status text, one that cannot be selected, and listens to
 * its own scrolling. When a scroll callback finds the last data row visible, it posts a check to
 * the message queue. The check repeats the test before it calls the load-more listener. Deciding
 * whether to load, and when to stop, is left to the listener.
 */
package com.renraro.zdgymba.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.doxue.R;

/**
 * ListView with a status footer row; it tells its listener when the last row comes into view
 * (the list part of TotiPotentListView).
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private TextView footerText;

	private Runnable loadMore = new Runnable() {
		@Override
		public void run() {
			// asked again: rows may have come in since the layout that posted this
			if (lastRowShown()) {
				// The listener is set here, because only onScroll posts this, and only after
				// checking the listener.
				onLoadMoreListener.onLoadMore();
			}
		}
	};

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View footer = LayoutInflater.from(context).inflate(R.layout.listview_status_row, this, false);
		footerText = (TextView) footer.findViewById(R.id.list_status_text);
		// Added in the constructor, before any adapter is set.
		addFooterView(footer, null, false);
		// Listens to itself, so a later setOnScrollListener from outside would replace this and
		// stop load-more.
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/** Shows the text in the footer row, or hides it when the text is null. */
	public void setFooterText(String text) {
		footerText.setText(text);
		footerText.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// ask for more once this layout pass is over
		if (onLoadMoreListener != null && lastRowShown()) {
			// The same Runnable may be queued several times during one scroll; each run checks
			// again, and TotiPotentListView ignores repeats while a page loads.
			post(loadMore);
		}
	}

	/** The last data row is in view. */
	private boolean lastRowShown() {
		// Example: with 10 data rows, no header and one footer, getCount is 11 and the last data
		// row is position 9, so it counts as shown once the last visible position is at least 9; a
		// list holding only the footer never counts.
		return getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount();
	}
}
