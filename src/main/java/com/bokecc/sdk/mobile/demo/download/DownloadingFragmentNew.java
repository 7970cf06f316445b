/*
 * Lists every download that is not finished, with its progress, and rebuilds the rows from DataSet
 * on each service broadcast. The service writes progress into the shared DownloadInfo objects
 * before broadcasting, so initData reads the new values. A row click sends a start request to
 * DownloadService, which only acts when no download is running.
 */
package com.bokecc.sdk.mobile.demo.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.sdk.mobile.demo.model.DownloadInfo;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.bokecc.sdk.mobile.demo.util.DownloadOnline;
import com.bokecc.sdk.mobile.download.Downloader;
import com.example.doxue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载中: the unfinished downloads of DownloadFragmentView as DownloadOnline rows (title, progress bar,
 * progress text), refreshed from the service's "demo.service.downloading" broadcast; a row click starts
 * the service again (after a failure).
 */
public class DownloadingFragmentNew extends Fragment {
	private ListView downloading_listview;
	/**
	 * Snapshot rows built by initData; the adapter reads only this list.
	 */
	private List<DownloadOnline> downloadOnlines = new ArrayList<DownloadOnline>();
	private DownloadingAdapter adapter;
	private DownloadingReceiver receiver;

	public static DownloadingFragmentNew newInstance() {
		return new DownloadingFragmentNew();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.downloading_new, container, false);
		downloading_listview = (ListView) view.findViewById(R.id.downloading_listview);
		adapter = new DownloadingAdapter();
		downloading_listview.setAdapter(adapter);
		downloading_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Any row restarts the whole queue, not the clicked download; the service picks
				// the first queued record itself.
				getActivity().startService(new Intent(getActivity(), DownloadService.class));
			}
		});
		receiver = new DownloadingReceiver();
		getActivity().registerReceiver(receiver, new IntentFilter("demo.service.downloading"));
		// Runs after the adapter is set, since initData ends with notifyDataSetChanged on it.
		initData();
		return view;
	}

	private void initData() {
		downloadOnlines.clear();
		for (DownloadInfo downloadInfo : DataSet.getDownloadInfos()) {
			// Any status but FINISH is listed; a failed download keeps status 100 and so stays
			// here for a retry.
			if (downloadInfo.getStatus() != Downloader.FINISH) {
				downloadOnlines.add(new DownloadOnline(downloadInfo.getVideo_title(),
						downloadInfo.getProgress(), downloadInfo.getProgressText()));
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView so a receiver never outlives its list.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	private class DownloadingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
		}
	}

	private class DownloadingAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return downloadOnlines.size();
		}

		@Override
		public Object getItem(int position) {
			return downloadOnlines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses a recycled row when given one and refills all three views, so no value from a
			// previous row survives.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.downloading_new_item, parent, false);
			}
			DownloadOnline downloadOnline = downloadOnlines.get(position);
			((TextView) view.findViewById(R.id.downloading_title)).setText(downloadOnline.getTitle());
			((ProgressBar) view.findViewById(R.id.downloading_progress)).setProgress(downloadOnline.getProgress());
			((TextView) view.findViewById(R.id.downloading_progress_text)).setText(downloadOnline.getProgressText());
			return view;
		}
	}
}
