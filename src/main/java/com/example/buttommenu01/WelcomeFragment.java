/*
 * Shows a paged list of courses that merges two server feeds, bundle ("大礼包") albums and ordinary
 * courses, and opens a detail or login screen when a row is tapped. Pull-to-refresh and load-more
 * from the AutoListView call onRefresh and onLoad, which set the page counter and call loadData.
 * loadData fetches both feeds on a worker thread, parses them into three parallel lists and posts
 * them to the main-thread handler. The handler either replaces or appends the fragment's lists and
 * gives the row list to the adapter. course_id and dalibao_id must stay the same length and order
 * as the rows, because a tapped position indexes both.
 */
package com.example.buttommenu01;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.autolistview.widget.AutoListView;
import com.renraro.cuplmba.utils.Constants;
import com.renraro.cuplmba.utils.FirstPageAdapterUtils;
import com.renraro.version.doxue.activity.CourseInfo;
import com.renraro.version.doxue.activity.LibaoIntroduce;
import com.renraro.version.doxue.login.LoginActivity;
import com.renraro.doxue.adapter.WelcomeListAdapter;
import com.renraro.doxue.sql.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check on non-default constructors is suppressed; the no-argument constructor passes an
 * empty title so the framework can still recreate the fragment.
 */
@SuppressLint("ValidFragment")
public class WelcomeFragment extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener 
{
	private View view;
	private AutoListView lstv; 
	private WelcomeListAdapter adapter;
	private String title; 
	private Context context;
	private LinearLayout menu_left_set_back;
	public WelcomeFragment()
	{
		this("");
	}
	public WelcomeFragment(String title)
	{
		this.title = title;
	}
	
	public WelcomeFragment instance = null;  
 
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view  = inflater.inflate(R.layout.activity_welcome_tab1, container,false);
		instance = this;
		// Kept for the Toast shown by the handler when a load fails.
		context = getActivity().getBaseContext();
		// Must run after view is inflated, since initList looks the list view up inside it.
		initList();
		return view;
	}
	public void initList()
	{
		lstv = (AutoListView)view.findViewById(R.id.mainpage_listview);
		adapter = new WelcomeListAdapter(getActivity());
		lstv.setAdapter(adapter);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
               @Override
               public void onItemClick(AdapterView<?> arg0, View arg1,int index, long arg3) 
               {
            	   // The intents below read do_index-1, which at this point is the same element as
            	   // index-1.
            	   WelcomeFragment.this.do_index = index;
            	   String uid_query = "";
            	   // Reads every row and keeps the uid of the last one, so uid_query stays empty
            	   // when the table has no rows.
            	   DBHelper db = new DBHelper(getActivity());
            	   //从数据库当中获取数据
            	   Cursor cursor = db.query(); 
            	   while(cursor.moveToNext()) 
            	   {
	            		uid_query = cursor.getString(cursor.getColumnIndex("uid"));
	            		Log.d("",uid_query);
	            	}
            	   cursor.close();
            	   db.close();
            	   // Tapped positions are one ahead of the lists: position index maps to element
            	   // index-1, and position size+1 is ignored. For example, with 15 rows, tapping 3
            	   // uses course_id.get(2) and tapping 16 does nothing.
            	   if (firstPageAdapterUtils.size()+1!=index) 
            	   {
            		   // With a uid present, an ordinary course opens CourseInfo with the course
            		   // id under "vid".
            		   if (!uid_query.equals("")&&dalibao_id.get(index-1).equals("一般课程")) 
              	       {
							Intent intent = new Intent(getActivity(),CourseInfo.class);
							intent.putExtra("vid",course_id.get(do_index-1));
							startActivity(intent);
              	       	} 
              	       else if (!uid_query.equals("")&&dalibao_id.get(index-1).equals("大礼包")) 
              	       {
							// A bundle row opens LibaoIntroduce with the same id under "aid"
							// instead.
							Intent intent = new Intent(getActivity(),LibaoIntroduce.class);
							intent.putExtra("aid",course_id.get(do_index-1));
							startActivity(intent);
						}
              	       else 
              	       {
              	    		   // Without a uid the login screen gets the row's type, a tab marker
              	    		   // and the id.
              	    		   Intent intent = new Intent(getActivity(),LoginActivity.class);	
          					   intent.putExtra("course_type",dalibao_id.get(index-1));
          					   intent.putExtra("tab_select", "tab1");
          					   intent.putExtra("vid",course_id.get(do_index-1));
          					   startActivity(intent);
              	       	   }
            	    }
               }
          });
		// The worker thread uses editor to store the raw page-1 replies in this preference file.
		preferences = getActivity().getApplicationContext().getSharedPreferences(
				Constants.PREFERENCE_KEY, Context.MODE_PRIVATE);
		editor = preferences.edit();
		preferences.getString("uid", "");
		// Both gesture listeners are set before the first load starts.
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		// The first load uses the replace path (what 0) at page 1.
		initData();
	}
	private void initData() 
	{
		loadData(0);
	}
	private int what_info;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * what 0 makes the handler replace the lists and what 1 makes it append. The current page is
	 * copied into load_page before the thread starts, so a later change to page cannot alter this
	 * request, and the reply carries its own page number.
	 */
	private void loadData(final int what) {
		what_info = what;
		//本次加载的页码，在线程启动前取定
		final int load_page = page;
		//开线程获取网络数据
	   new Thread(new Runnable() 
	   {
		    //存放课程信息
		    ArrayList<FirstPageAdapterUtils> firstPageAdapterUtils = new ArrayList<FirstPageAdapterUtils>();
		    //存放course_id
		    ArrayList<String> course_id_save = new ArrayList<String>();
		    //存放dalibao_id，用以判断是否是大礼包数据
		    ArrayList<String> dalibao_id_save = new ArrayList<String>();
			// Fetches the bundle feed first and the ordinary feed second, so bundle rows always
			// come before ordinary rows of the same page. Each item is added to all three lists in
			// one step, which keeps them aligned.
			@SuppressLint("NewApi")
			@Override
			public void run() 
			{
				HttpClient httpclient = new HttpClient();
				HttpClient httpclient01 = new HttpClient();
				//url获取一般课程地址
				GetMethod httpget = new GetMethod(Constants.bookListURL+"&PB_page="+load_page);
				//url获取大礼包课程地址
				GetMethod httpget01 = new GetMethod(Constants.bookBigListURL+"page="+load_page);
				//两份数据都读取并解析成功才为true
				boolean loaded = false;
				// Any exception leaves loaded false; the partial lists are still sent, but the
				// handler returns before reading them.
				try
				{
					//读取大礼包课程的数据
					Thread.sleep(700);
					httpclient01.executeMethod(httpget01);
					byte[]by01=httpget01.getResponseBody();
					String response01=new String(by01);
					// Only page 1's raw bundle reply is saved, under "libao_datas".
					if (load_page==1) 
					{
						editor.putString("libao_datas", response01);
						editor.commit();
					}
					//对大礼包数据进行json解析
					JSONObject obj_libao = new JSONObject(response01);//获取整个json
					// A reply without a "list" field throws JSONException and ends the whole load.
					String data_libao = obj_libao.getString("list").toString();
					JSONArray array_libao = new JSONArray(data_libao);
					for(int k=0;k<array_libao.length();k++)
					{
	 					JSONObject obj_libao01 = array_libao.getJSONObject(k);
	 					String imgurl01 = obj_libao01.getString("imgurl").toString();
	 					String video_title01 = obj_libao01.getString("album_title").toString();
	 					// Bundles have no teacher, and the album intro is put in the duration
	 					// slot.
	 					String teacher_id01 = "";
	 					course_id_save.add(obj_libao01.getString("id"));
	 					dalibao_id_save.add("大礼包");
	 					String duration01 = obj_libao01.getString("album_intro").toString();
	 					String v_price01 = obj_libao01.getString("price").toString();
	 					FirstPageAdapterUtils firstPageAdapterUtils_data = new FirstPageAdapterUtils(
	 							imgurl01, video_title01, teacher_id01, duration01, v_price01);
						firstPageAdapterUtils.add(firstPageAdapterUtils_data);
					}
					//读取一般课程的数据
					httpclient.executeMethod(httpget);
					byte[]by=httpget.getResponseBody();
					String response=new String(by);
					if (load_page==1) 
					{
						editor.putString("libao_other_datas", response);
						editor.commit();
					}
					//对一般课程数据进行json解析
					JSONObject reply = new JSONObject(response);//获取整个json
					String data_list = reply.getString("list").toString();
					JSONArray array = new JSONArray(data_list);
					for(int j=0;j<array.length();j++)
					{
						JSONObject obj = array.getJSONObject(j);
						String imgurl = obj.getString("imgurl").toString();
						String video_title = obj.getString("video_title").toString();
						String teacher_id =obj.getString("teacher_name").toString();
						String duration = "";
						// A count of "0" shows nothing; for example, "12" becomes "共12节".
						if (obj.getString("jieNum").equals("0")) 
						{
							duration = "";
						}
						else
						{
							duration = "共"+obj.getString("jieNum").toString()+"节";
						}
						String v_price = obj.getString("t_price").toString();
	 					course_id_save.add(obj.getString("id"));
	 					dalibao_id_save.add("一般课程");
	 					FirstPageAdapterUtils firstPageAdapterUtils_data = new FirstPageAdapterUtils(
	 							imgurl, video_title, teacher_id, duration, v_price);
	            	    firstPageAdapterUtils.add(firstPageAdapterUtils_data);
					}
					// Reached only when both replies were read and parsed.
					loaded = true;
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				} 
				catch (HttpException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Both connections are released whether the load succeeded or not.
				httpget.releaseConnection();
				httpget01.releaseConnection();
					//信息传递
            	    Bundle data = new Bundle();
                    data.putBoolean("loaded", loaded);
                    data.putInt("page", load_page);
                    data.putParcelableArrayList("data_set", firstPageAdapterUtils);
                    data.putStringArrayList("course_id_save", course_id_save);
                    data.putStringArrayList("dalibao_id_save", dalibao_id_save);
                    // msg.what carries the what argument, which tells handleMessage whether to
                    // replace or append.
                    Message msg = handler.obtainMessage();
                    msg.what=what; 
                    msg.setData(data);
                    handler.sendMessage(msg);
			}
	   }).start();
   }
	public ArrayList<String> course_id = new ArrayList<String>();
	public ArrayList<String> course_id_add = new ArrayList<String>();
	public ArrayList<String> dalibao_id = new ArrayList<String>();
	public ArrayList<String> dalibao_id_add = new ArrayList<String>();
	private int page=1;
	//列表已显示到的页码
	private int shown_page=1;
	
	private int do_refresh=1;
	public int do_index;
	/**
	 * Built on the thread that constructs the fragment, the main thread, so handleMessage may
	 * touch the views and the shared lists.
	 */
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			Bundle data = msg.getData();
			//加载失败：保留已显示的列表，页码退回已显示的页
			if (!data.getBoolean("loaded")) 
			{
				// For example, with shown_page 2, a load-more raises page to 3; if it fails, page
				// goes back to 2 and the next load-more asks for 3 again.
				page = shown_page;
				Toast.makeText(context, "网络异常，请重试", Toast.LENGTH_SHORT).show();
				if (msg.what==1) 
				{
					lstv.onLoadComplete();
				}
				else
				{
					lstv.onRefreshComplete();
				}
				return;
			}
			//按本次回复自己的页码处理
			shown_page = page = data.getInt("page");
			// Load-more path: this page's rows, ids and types are copied onto the end of the
			// existing lists.
			if (msg.what==1) 
			{					
				firstPageAdapterUtils_add=data.getParcelableArrayList("data_set");
				course_id_add = data.getStringArrayList("course_id_save");
				dalibao_id_add = data.getStringArrayList("dalibao_id_save");
				for (int y = 0; y < firstPageAdapterUtils_add.size(); y++) 
				{
					firstPageAdapterUtils.add(firstPageAdapterUtils_add.get(y));
				}
				for (int y = 0; y < course_id_add.size(); y++) 
				{
					course_id.add(course_id_add.get(y));
				}
				for (int y = 0; y < dalibao_id_add.size(); y++) 
				{
					dalibao_id.add(dalibao_id_add.get(y));
				}
			}
			else
			{
				// Refresh path: the lists from the reply become the fragment's lists.
				firstPageAdapterUtils=data.getParcelableArrayList("data_set");
				course_id = data.getStringArrayList("course_id_save");
				dalibao_id = data.getStringArrayList("dalibao_id_save");
			}
			// The adapter always gets the whole accumulated list, not just the new page.
			adapter.setList(firstPageAdapterUtils);
			Log.d("11111111111111111", firstPageAdapterUtils+"");
			// Closes whichever indicator matches the gesture that started this load.
			switch (msg.what) 
			{
				case 0:
					lstv.onRefreshComplete();
					break;
				case 1: 	
					lstv.onLoadComplete();
					break;
			} 
			// After a load-more it passes only the count this page added; after a refresh it
			// passes the total row count.
			if (msg.what==1) 
			{
				lstv.setResultSize(firstPageAdapterUtils_add.size());
			}
			else
			{
				lstv.setResultSize(firstPageAdapterUtils.size());
			}
		}
   };
   //缓存
   private boolean cache = false;
   Timer autoGallery = new Timer();
   private ImageView pointView;
   private int positon = 0;
   private Thread timeThread = null;
   public boolean timeFlag = true;
   Uri uri;
   Intent intent;
   private boolean isExit = false;
   int gallerypisition = 0;
   public List<String> urls;
   private int firstInt = 1;
   private String libao_datas;
   private String libao_other_datas;
   ArrayList<FirstPageAdapterUtils> firstPageAdapterUtils = new ArrayList<FirstPageAdapterUtils>();
   ArrayList<FirstPageAdapterUtils> firstPageAdapterUtils_add = new ArrayList<FirstPageAdapterUtils>();
   ArrayList<FirstPageAdapterUtils> firstPageAdapterUtils_cache = new ArrayList<FirstPageAdapterUtils>();
   public DBHelper helper;
	@Override
	public void onLoad() 
	{
		// page is raised before the request so it asks for the next page; a failed reply sets it
		// back to shown_page.
		page++ ;
		loadData(1);
		do_refresh = 1;
	}
	
	@Override
	public void onRefresh() 
	{
		// A refresh restarts at page 1, and its reply replaces all three lists.
		page = 1;
		loadData(0);
		do_refresh = 2;
	}
}
