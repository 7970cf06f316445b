/*
 * Adapts two parallel lists into checkable file rows: pairs gives each row's title (first) and
 * icon resource (second), and childCheckBox, at the same index, gives the map that sets the check
 * box. Both lists are kept by reference, so the caller's later changes show once the list redraws.
 */
package com.renraro.doxue.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doxue.R;

import java.util.List;
import java.util.Map;

/**
 * EditDownloadFile's rows: the downloaded file's title and icon, with a check box drawn from the row's
 * "C_CB" entry.
 */
public class EditDownloadFilesAdapter extends BaseAdapter {
	private Context context;
	private List<Pair<String, Integer>> pairs;
	/**
	 * Must be at least as long as pairs, since getView indexes both with the same position, and
	 * each map must hold a "C_CB" value because it is unboxed into setChecked.
	 */
	private List<Map<String, Boolean>> childCheckBox;

	public EditDownloadFilesAdapter(Context context, List<Pair<String, Integer>> pairs,
			List<Map<String, Boolean>> childCheckBox) {
		this.context = context;
		this.pairs = pairs;
		this.childCheckBox = childCheckBox;
	}

	@Override
	public int getCount() {
		// The row count follows pairs alone.
		return pairs.size();
	}

	@Override
	public Object getItem(int position) {
		return pairs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as it is; icon, title and check state are all set again below,
		// so nothing from its earlier row stays.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.edit_download_files_item, parent, false);
		}
		((ImageView) view.findViewById(R.id.edit_file_icon)).setImageResource(pairs.get(position).second);
		((TextView) view.findViewById(R.id.edit_file_title)).setText(pairs.get(position).first);
		((CheckBox) view.findViewById(R.id.multiple_checkbox)).setChecked(childCheckBox.get(position).get("C_CB"));
		return view;
	}
}
