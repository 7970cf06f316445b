/*
 * Shows a list of FirstPageAdapterUtils rows through one recycled layout. setList swaps in the
 * whole list and redraws. getView fills the cover, two text lines and the price from the row's
 * data fields. Covers come through the application-wide image loader that MyApplication holds.
 */
package com.renraro.doxue.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doxue.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renraro.cuplmba.utils.FirstPageAdapterUtils;
import com.renraro.version.doxue.activity.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The home list rows (FirstPageAdapterUtils) of both WelcomeFragments: cover, title, teacher with
 * duration or album intro, price. A tap goes to the list's own item click.
 */
public class WelcomeListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so getCount is 0 before the first setList.
	 */
	private List<FirstPageAdapterUtils> list = new ArrayList<FirstPageAdapterUtils>();
	private ImageLoader imageLoader;

	public WelcomeListAdapter(Context context) {
		this.context = context;
		imageLoader = MyApplication.getInstance().imageLoader;
	}

	/** Shows these rows. */
	public void setList(List<FirstPageAdapterUtils> list) {
		// Replaced, not merged: each call shows exactly the list passed.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.version_interview_gotolist, parent, false);
		}
		// text_info_01 joins data03 and data04 with one space, text_info_02 takes data02, and
		// text_info_03 puts the yuan sign and a space before data05.
		FirstPageAdapterUtils row = list.get(position);
		ImageView image = (ImageView) view.findViewById(R.id.image_view_list);
		// The default picture goes in first, so a recycled row never keeps the previous row's
		// cover while the new one loads or when this row has no address.
		image.setImageResource(R.drawable.list_image_default);
		// An empty or null address skips the loader and leaves the default picture.
		if (!TextUtils.isEmpty(row.getData01())) {
			imageLoader.displayImage(row.getData01(), image);
		}
		((TextView) view.findViewById(R.id.text_info_01)).setText(row.getData03() + " " + row.getData04());
		((TextView) view.findViewById(R.id.text_info_02)).setText(row.getData02());
		((TextView) view.findViewById(R.id.text_info_03)).setText("￥ " + row.getData05());
		return view;
	}
}
