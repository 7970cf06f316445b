/*
 * Shared state for paged list adapters: alObjects gathers rows across pages, and absListView holds
 * the list the adapter is attached to. Each subclass decides in setList how new rows join.
 */
package com.renraro.version.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters that the load-more lists fill page by page: the rows and the list
 * they are shown in.
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	/**
	 * Starts empty and is never replaced here, so subclasses change it in place.
	 */
	protected List<Object> alObjects = new ArrayList<Object>();
	protected AbsListView absListView;

	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/** Adds the rows of a page; with refresh the list is redrawn at once. */
	public abstract void setList(List<Object> list, boolean refresh);
}
