/*
 * Shows the finished downloads as a list of display titles and rebuilds it from DataSet whenever
 * the download service broadcasts or the edit screen returns result code 20. The receiver lives
 * from onCreateView to onDestroyView, so a list exists whenever it fires. A row click hands the
 * record's video id and title to the local player.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bokecc.sdk.mobile.demo.model.DownloadInfo;
import com.bokecc.sdk.mobile.demo.play.LocalMediaPlayActivity;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.bokecc.sdk.mobile.download.Downloader;
import com.example.buttommenu01.EditDownloadFile;
import com.example.doxue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载: the finished downloads (DataSet status 400) of DownloadFragmentView; a row plays the file in
 * LocalMediaPlayActivity, the edit button opens EditDownloadFile (result 20) and reloads.
 */
public class DownloadedFragmentCourses extends Fragment {
	private ListView downloaded_listview;
	/**
	 * Kept in the same order as the adapter's titles, so a clicked row's position indexes its
	 * record here.
	 */
	private List<DownloadInfo> downloadedInfos = new ArrayList<DownloadInfo>();
	private DownloadedReceiver receiver;

	public static DownloadedFragmentCourses newInstance() {
		return new DownloadedFragmentCourses();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.downloaded_courses, container, false);
		downloaded_listview = (ListView) view.findViewById(R.id.downloaded_listview);
		downloaded_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				DownloadInfo downloadInfo = downloadedInfos.get(position);
				Intent intent = new Intent(getActivity(), LocalMediaPlayActivity.class);
				intent.putExtra("videoId", downloadInfo.getVideoId());
				intent.putExtra("videoTitle", downloadInfo.getVideo_title());
				intent.putExtra("isLocalPlay", true);
				startActivity(intent);
			}
		});
		view.findViewById(R.id.downloaded_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), EditDownloadFile.class), 20);
			}
		});
		// 下载完成时从服务的广播刷新
		receiver = new DownloadedReceiver();
		// Registered with the activity; every broadcast, progress ones included, triggers a full
		// reload.
		getActivity().registerReceiver(receiver, new IntentFilter("demo.service.downloading"));
		initData();
		return view;
	}

	private void initData() {
		// Clears and refills from a fresh DataSet copy and sets a new adapter each time, so the
		// list shows the latest statuses.
		downloadedInfos.clear();
		List<String> titles = new ArrayList<String>();
		for (DownloadInfo downloadInfo : DataSet.getDownloadInfos()) {
			if (downloadInfo.getStatus() == Downloader.FINISH) {
				downloadedInfos.add(downloadInfo);
				titles.add(downloadInfo.getVideo_title());
			}
		}
		downloaded_listview.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.downloaded_courses_item, titles));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks the result code, not the request code 20 passed above, so only an edit screen
		// that answers 20 causes a reload.
		if (resultCode == 20) {
			initData();
		}
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView; a view created again later registers a new
		// receiver.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	private class DownloadedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
		}
	}
}
