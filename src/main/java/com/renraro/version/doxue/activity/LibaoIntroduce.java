/*
 * Shows one package of videos, chosen by the "aid" extra: a header with title, introduction,
 * package price and struck-through original price, above a paged list of videos. On start, the
 * header and list are filled from a JSON reply stored in shared preferences under "libao" plus the
 * id, so the screen has content before the network answers. The list widget then calls
 * doInBackGround for each page. That method fetches and parses the page, caches page 1 and passes
 * the header fields to the handler. callBackListData adds the rows, and isRefresh decides whether
 * they replace the current rows.
 */
package com.renraro.version.doxue.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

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
import com.renraro.zdgymba.listview.TotiPotentListAllView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LibaoIntroduce extends BaseActivity implements TotiPotentListAllView.ICommViewListener,
		View.OnClickListener{

	private FirstPageAdapter adapter ;
	/**
	 * When true, the next callBackListData clears the adapter before adding rows. It is set by a
	 * pull-to-refresh and after cached rows are shown.
	 */
	private boolean isRefresh = false ;
	private TotiPotentListAllView loadDataView = null ;
	private LoadMoreListView loadMoreListView = null ;
	private String aid;
	private TextView libao_title;
	private TextView libao_info ; 
	private TextView yuanjia_text_data;
	private TextView taocan_text_data;
	private SharedPreferences.Editor editor;	
	private String have_cache;
	/**
	 * Header fields are written by the cache read or by doInBackGround, and read by the handler
	 * and goto_buy. They stay null until one of those succeeds.
	 */
	private String album_title;
	private String album_intro;
	private String price;
	private String v_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.version_libao_details);
        getActionBar().setDisplayHomeAsUpEnabled(true);
		// The extra must be present, because getExtras() returns null for an intent without extras
		// and the chained call would then throw.
		aid = getIntent().getExtras().getString("aid");
		preferences = this.getBaseContext().getSharedPreferences("DOUXUE", MODE_PRIVATE);
    	editor = preferences.edit();
    	have_cache = preferences.getString("libao"+aid, "");
		initView();
	}
	private void initView() {
		libao_title=(TextView)findViewById(R.id.libao_title);
		libao_info=(TextView)findViewById(R.id.libao_info);
		yuanjia_text_data =(TextView)findViewById(R.id.yuanjia_text_data);
		taocan_text_data =(TextView)findViewById(R.id.taocan_text_data);
		loadDataView = (TotiPotentListAllView) findViewById(R.id.loaddataview);
		loadDataView.setCommViewListener(this);
		loadMoreListView = loadDataView.getLoadMoreListView() ;
		loadDataView.setListViewDriver(0);
		adapter = new FirstPageAdapter(this);
		loadMoreListView.setAdapter(adapter);
		loadMoreListView.setDivider(getResources().getDrawable(R.color.listview_devider));
		loadMoreListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_devider));
		loadDataView.initData();
		try {
			// show the cached first page until fresh data arrives
			if(!TextUtils.isEmpty(have_cache)){
				// The cached string has the same shape as a network reply: data.album holds the
				// header fields and data.videos holds the list.
				JSONObject obj = new JSONObject(have_cache);
				String data = obj.getString("data");
				JSONObject dataObj = new JSONObject(data);
				String album = dataObj.getString("album");
				String videos = dataObj.getString("videos");
				JSONObject albumObj = new JSONObject(album);
				album_title = albumObj.getString("album_title");
				album_intro = albumObj.getString("album_intro");
				price = albumObj.getString("price");
				v_price = albumObj.getString("v_price");
				libao_title.setText(album_title);
				libao_info.setText(album_intro);
				taocan_text_data.setText(price);
				yuanjia_text_data.setText(v_price);
				yuanjia_text_data.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				XpathJson xpathJson = XpathJson.getInstance();
				List<InterviewBean> infos = xpathJson.getInterviewBean(videos);
				List<Object> list = new ArrayList<Object>();
				if (infos != null) {
					 for (InterviewBean info : infos) {
					 list.add(info);
					 }
					 loadDataView.getRequestDataAsyncTask().hidePullLoadMoreDataStatus();
					 // Marking a refresh makes the first network page replace these cached rows
					 // instead of being appended. For example, 10 cached rows plus a fresh page 1
					 // of 10 gives 10 rows, not 20.
					 this.isRefresh = true ;
					 adapter.setList(list, true);
					 return;
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public List<Object> doInBackGround(int CurrentPage) {	
		String result="",videos="";
		String url = "http://m.doxue.com/port/video/get_album_info";
		MbaParameters params = new MbaParameters();
		params.add("aid",aid);
		params.add("page",CurrentPage+"");
		params.add("pagesize","10");
		try {
			result = HttpRequest.openUrl(getBaseContext(), url, "GET", params);
			JSONObject obj = new JSONObject(result);
			String data = obj.getString("data");
			JSONObject dataObj = new JSONObject(data);
			String album = dataObj.getString("album");
			videos = dataObj.getString("videos");
			JSONObject albumObj = new JSONObject(album);
			album_title = albumObj.getString("album_title");
			album_intro = albumObj.getString("album_intro");
			price = albumObj.getString("price");
			v_price = albumObj.getString("v_price");
			handler.sendMessage(handler.obtainMessage(1, "ok"));
		} catch (MbaException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			result = "";
		}		
		// A result whose JSON failed to parse is dropped above, so it is neither cached nor shown.
		if (!TextUtils.isEmpty(result)) {
			// Only page 1 is cached, because the cache is read back as the first page on the next
			// start. commit writes it before the rows are built.
			if(CurrentPage==1){
				editor.putString("libao"+aid,result);
				editor.commit() ;
			}
			XpathJson xpathJson = XpathJson.getInstance();
			List<InterviewBean> infos = xpathJson.getInterviewBean(videos);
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
	@Override
	public void callBackListData(List<Object> list) {
		if (list != null) {
			if (this.isRefresh) {
				adapter.clear();
			}
			adapter.setList(list, true);
		}
		this.isRefresh = false;
	}
	@Override
	public void onHeadRefresh() {
		// Only marks that the next delivered page must replace the current rows.
		this.isRefresh = true ;
	}
	@Override
	public void onClick(View arg0) {
		
	}
	/**
	 * Message 1 with "ok" copies the header fields parsed in doInBackGround onto the views.
	 * Message 2 is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					if(((String)msg.obj).equals("ok")){
						libao_title.setText(album_title);
						libao_info.setText(album_intro);
						taocan_text_data.setText(price);
						yuanjia_text_data.setText(v_price);
						yuanjia_text_data.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					}
					break;
				case 2:
					break;
			}
		}
	};
	/**
	 * Before any load succeeds, the title, intro and price are passed to the purchase screen as
	 * null.
	 */
	public void goto_buy(View v){
		Intent intent = new Intent(this,BuiedCarLibaoNext.class);
		intent.putExtra("album_title",album_title);
		intent.putExtra("album_intro",album_intro);
		intent.putExtra("price",price);
		intent.putExtra("aid",aid);
		this.startActivity(intent);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}
