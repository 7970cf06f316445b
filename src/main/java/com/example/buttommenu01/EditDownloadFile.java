/*
 * Screen for deleting finished downloads. It lists each DataSet entry whose status is
 * Downloader.FINISH, keeps a checked flag per row, and on the delete action drops the checked
 * videos from DataSet and from external storage. Three lists share one index order: pairs (title
 * and play icon), videoIds and childCheckBox, whose maps each hold one Boolean under the C_CB key.
 * Row clicks flip one flag, the select-all button sets every flag, and the delete handler walks
 * all three lists together, so any change must keep them the same length.
 */
package com.example.buttommenu01;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bokecc.sdk.mobile.demo.model.DownloadInfo;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.bokecc.sdk.mobile.download.Downloader;
import com.example.doxue.R;
import com.renraro.doxue.adapter.EditDownloadFilesAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class EditDownloadFile extends Activity {
	private ListView have_download_listview;
	private  List<Pair<String, Integer>> pairs;
	private List<String> videoIds = new ArrayList<String>();// 与pairs同序的视频id
	private EditDownloadFilesAdapter adapter;
	private List<Map<String,Boolean>> childCheckBox = new ArrayList<Map<String,Boolean>>();//存放已经点击过的CheckBox(选中或者取消状态)
	private List<Map<String,Boolean>> checkBoxForDelete = new ArrayList<Map<String,Boolean>>();//存放已经点击过的CheckBox(选中或者取消状态)
	private RelativeLayout do_delete_action;
	private RelativeLayout select_allinfo_btn;
	private final String C_CB = "C_CB";
	private CheckBox multiple_checkbox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.activity_edit_have_download);
		initView();
		initData();
	}

	/**
	 * Only finished downloads become rows, and the title and video id are added at the same
	 * position, so videoIds.get(i) names the video shown in row i.
	 */
	private void initData() {
		List<DownloadInfo> downloadInfos = DataSet.getDownloadInfos();
		pairs = new ArrayList<Pair<String, Integer>>();
		for(DownloadInfo downloadInfo:downloadInfos){
			if(downloadInfo.getStatus() == Downloader.FINISH){
				Pair<String, Integer> pair=new Pair<String, Integer>(downloadInfo.getVideo_title(), R.drawable.play01);
				pairs.add(pair);
				videoIds.add(downloadInfo.getVideoId());
			}
		}
		// Must run after pairs is filled, because it creates one entry per row, and before the
		// adapter is built.
		initCheckBox();
		
		adapter = new EditDownloadFilesAdapter(getBaseContext(), pairs,childCheckBox);
		have_download_listview.setAdapter(adapter);
		
	}

	//设置CheckBox都是初始状态 都是没选中
	private void initCheckBox() {
		for (int i = 0; i < pairs.size(); i++) {
			Map<String,Boolean> curCB =new HashMap<String, Boolean>();
			curCB.put(C_CB, false);
			childCheckBox.add(curCB);
		}
	}

	private void initView() {
		have_download_listview = (ListView) findViewById(R.id.have_download_listview);
		have_download_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int index,
					long arg3) {
				// The clicked row's own CheckBox is toggled for immediate feedback, while the
				// stored flag below is what the delete handler reads.
				multiple_checkbox = (CheckBox) v.findViewById(R.id.multiple_checkbox);
				multiple_checkbox.toggle();
				
				// Each flip swaps in a new single-entry map rather than editing the old one; a row
				// stored as false gets a fresh map holding true on its first click.
				Boolean checked = childCheckBox.get(index).get(C_CB);
				//点击一次 选中  点击一次取消选中
				if (false == checked) {
					Map<String, Boolean> curCB = new HashMap<String, Boolean>();
					curCB.put(C_CB, true);
					childCheckBox.set(index, curCB);
				}else{
					Map<String, Boolean> curCB = new HashMap<String, Boolean>();
					curCB.put(C_CB, false);
					childCheckBox.set(index, curCB);
				}
				
				Log.d("111", ""+ String.valueOf(childCheckBox));
				// This assigns the list reference, so afterwards checkBoxForDelete and
				// childCheckBox name the same list.
				checkBoxForDelete = childCheckBox;
			}
		});
		
		do_delete_action = (RelativeLayout) findViewById(R.id.do_delete_action);
		do_delete_action.setOnClickListener(new View.OnClickListener() {
					
					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View view) {
						
						Log.d("456", ""+ String.valueOf(checkBoxForDelete));
						// Rows are walked from the last index down so that removing row i does not
						// shift rows still to be visited: with rows 1 and 3 of 5 checked, row 3
						// goes first and row 1 is still at index 1.
						for(int i=checkBoxForDelete.size()-1;i>=0;i--){
							if(checkBoxForDelete.get(i).get(C_CB).toString().equals("true")){
								DataSet.removeDownloadInfo(videoIds.get(i));
								// The video is expected at CCDownload/<video id>.mp4 on external
								// storage. A missing file is skipped.
								File file = new File(Environment.getExternalStorageDirectory() + "/CCDownload",  videoIds.get(i)+ ".mp4");
								if (file.exists()) {
									file.delete();
								}
								// All three parallel lists drop the same index so they stay
								// aligned.
								pairs.remove(i);
								videoIds.remove(i);
								childCheckBox.remove(i);
							}
						}
						
						// The shortened DataSet is persisted, and a new adapter is built on the
						// remaining pairs and set on the list view.
						DataSet.saveData();
						initCheckBox();
						checkBoxForDelete  = childCheckBox;
						adapter = new EditDownloadFilesAdapter(getBaseContext(), pairs,childCheckBox);
						have_download_listview.setAdapter(adapter);
						
					}
				});
		
		select_allinfo_btn = (RelativeLayout) findViewById(R.id.select_allinfo_btn);
		select_allinfo_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				initCheckBox_SelectAll();
			}
		});
	}
	/**
	 * Clears and refills childCheckBox in place with a true flag for every row, so the same list
	 * object stays behind both field names before the adapter is told to redraw.
	 */
	private void initCheckBox_SelectAll() {
		childCheckBox.clear();
		for (int i = 0; i < pairs.size(); i++) {
			Map<String,Boolean> curCB =new HashMap<String, Boolean>();
			curCB.put(C_CB, true);
			childCheckBox.add(curCB);
		}
		checkBoxForDelete =childCheckBox;
		adapter.notifyDataSetChanged();
		have_download_listview.invalidate();
		
	}

	/**
	 * Returns result code 20 with an empty Intent and closes the screen, the same as the back key
	 * below.
	 */
	public void goBack(View v) {
		Intent data = new Intent();
		setResult(20, data);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent paramKeyEvent) {
		// Returning false leaves every other key unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			setResult(20, data);
			finish();
		}
		return false;
	}
}
