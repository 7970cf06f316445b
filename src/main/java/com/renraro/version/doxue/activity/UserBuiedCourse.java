/*
 * Lists the courses the user has bought, page by page, in a pull-to-refresh list. At startup it
 * shows the first page cached in the DOUXUE preferences, then loadData fetches page 1 on a worker
 * thread. Each fetch sends its parsed rows to handler with what 0 for a refresh or 1 for a
 * load-more. Handler replaces or appends to CourseBuiedUtils according to the shared page counter.
 * onRefresh resets page to 1 and onLoad advances it before fetching. Each parsed row also records
 * an expiry flag in course_time, and the click listener forwards that flag to CourseBuiedInfo.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.example.doxue.R;
import com.renraro.autolistview.widget.AutoListView01;
import com.renraro.cuplmba.utils.Constants;
import com.renraro.cuplmba.utils.CourseBuiedUtils;
import com.renraro.version.adapter.CourseBuiedAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已购买课程
 */
public class UserBuiedCourse extends com.renraro.version.doxue.activity.BaseActivity implements View.OnClickListener,AutoListView01.OnRefreshListener,AutoListView01.OnLoadListener
{
	/**
	 * Static handle to the live activity, set in onCreate and cleared in onDestroy.
	 */
	public static UserBuiedCourse instance = null;
	private Context context;
	private ImageView goto_select_course;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private AutoListView01 lstv;
	private CourseBuiedAdapter adapter;
	/**
	 * have_cache holds the raw reply of the last first-page fetch that parsed fully, or an empty
	 * string when there is none.
	 */
	private String uid,token,have_cache;
	private String uid_query;
	private boolean isRefresh=false;
	/**
	 * Rows parsed from the cache; clicks use them whenever CourseBuiedUtils is empty, as before
	 * the first fetch returns.
	 */
	ArrayList<CourseBuiedUtils> CourseBuiedUtils_cache = new ArrayList<CourseBuiedUtils>();
	/**
	 * Rows from the network; replaced when page is 1 and appended to for later pages.
	 */
	ArrayList<CourseBuiedUtils> CourseBuiedUtils = new ArrayList<CourseBuiedUtils>();
	ArrayList<CourseBuiedUtils> CourseBuiedUtils_add = new ArrayList<CourseBuiedUtils>();
	/**
	 * Page number sent to the server, starting at 1; onRefresh and onLoad change it, and the
	 * worker and handler read it.
	 */
	private int page=1;
	ArrayList<String> video_id=new ArrayList<String>();
	ArrayList<String> vid=new ArrayList<String>();
	ArrayList<String> duration=new ArrayList<String>();
	ArrayList<String> looked_vid=new ArrayList<String>();
	ArrayList<String> looked_title=new ArrayList<String>();
	/**
	 * Maps a course id to "1" or "0" from courseTime. Entries are overwritten but never removed,
	 * so cached and fetched rows share it.
	 */
	HashMap<String, String> course_time=new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_personal_course);
		instance=this;
		context=getBaseContext();
		preferences=getBaseContext().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		editor=preferences.edit();
		uid=preferences.getString("uid", "");
		token=preferences.getString("token", "");
		have_cache=preferences.getString("buied_allcourse_list", "");
		initView();
	}
    
	private void initView() 
	{
		lstv=(AutoListView01) findViewById(R.id.loaddataview);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		  {
		    @Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) 
			{
		    	//只响应显示中的数据行（第0行是表头，最后一行是表尾）
		    	if(index>0&&index<=adapter.getCount())
		    	{
		    		//如果数据集合大小等于空的时候，加载缓存
		    		if(CourseBuiedUtils.size()==0)
		    		{
		    			// Row 0 is the header, so a tap on row 3 reads element 2. When getData05()
		    			// is "0", CourseWritenDetail01 opens with only the vid; any other value
		    			// opens CourseBuiedInfo.
		    			if(CourseBuiedUtils_cache.get(index-1).getData05().equals("0"))
		    			{
		                    Intent intent=new Intent(UserBuiedCourse.this,CourseWritenDetail01.class);
		                    intent.putExtra("vid", CourseBuiedUtils_cache.get(index-1).getData06());
		                    startActivity(intent);
		                }
		                else
		                {
		                	Intent intent=new Intent(UserBuiedCourse.this,CourseBuiedInfo.class);
		                	intent.putExtra("vid", CourseBuiedUtils_cache.get(index-1).getData06());
		                	// The flag comes from course_time and is null for a course that was
		                	// never parsed.
		                	intent.putExtra("courseTime", course_time.get(CourseBuiedUtils_cache.get(index-1).getData06()));
		                	startActivity(intent);
		                }
		    		}
		    		else
		    		{
		    			if(CourseBuiedUtils.get(index-1).getData05().equals("0"))
			        	{
		    				Intent intent=new Intent(UserBuiedCourse.this,CourseWritenDetail01.class);
		    				intent.putExtra("vid", CourseBuiedUtils.get(index-1).getData06());
		    				startActivity(intent);
		    			}
		    			else
		    			{
		    				Intent intent=new Intent(UserBuiedCourse.this,CourseBuiedInfo.class);
		    				intent.putExtra("vid", CourseBuiedUtils.get(index-1).getData06());
		    				intent.putExtra("courseTime", course_time.get(CourseBuiedUtils.get(index-1).getData06()));
		    				startActivity(intent);
		    			}
		    		}
		    	}
			}
		});
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		initData();
	}
	
	private void initData() 
	{
		  // Cached rows are parsed before the adapter is bound, so the list has content before the
		  // network reply arrives. A JSONException keeps the rows parsed up to that point.
		  if(!TextUtils.isEmpty(have_cache))
		  {
			  try 
			  {
				  JSONObject obj=new JSONObject(have_cache);
				  String data=obj.getString("data").toString();
				  JSONArray array=new JSONArray(data);
				  for(int j=0;j<array.length();j++)
				  {
					 JSONObject object=array.getJSONObject(j);
					 course_time.put(object.getString("id"), courseTime(object));
					 String imgurl=object.getString("imgurl").toString();
					 String title=object.getString("video_title").toString();
					 video_id.add(object.getString("video_id").toString());
					 vid.add(object.getString("id").toString());
					 duration.add(object.getString("jieNum"));
					 // Unlike loadData, cached rows always get a length text: jieNum 12 with
					 // duration_hours 30 gives 12节/30小时, and a jieNum of 0 still shows 0节.
					 String lengthText=object.getString("jieNum").toString()+"节/"+object.getString("duration_hours").toString()+"小时";
					 String expiryText="有效期至：2016/07/03";
					 CourseBuiedUtils CourseBuiedUtils_data=new CourseBuiedUtils(imgurl,lengthText,title,expiryText,object.getString("jieNum"),object.getString("id"));
					 CourseBuiedUtils_cache.add(CourseBuiedUtils_data);
				  }
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		  }
		  adapter=new CourseBuiedAdapter(UserBuiedCourse.this,CourseBuiedUtils_cache);
		  lstv.setAdapter(adapter);
		  // Page 1 is always fetched afterwards as a refresh (what 0), which replaces the cached
		  // rows when it arrives.
		  loadData(0);
	}

	/**
	 * "1" when the course has expired, worked out from expire_type and my_expire_time as
	 * CourseAllBuiedAdapter01 does
	 */
	@SuppressLint("SimpleDateFormat")
	private static String courseTime(JSONObject object) throws JSONException
	{
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String expire_type=object.getString("expire_type");
		// Expire types other than "1" and "2" always yield "0".
		if(expire_type.equals("2")||expire_type.equals("1"))
		{
			// my_expire_time is in seconds and is scaled to milliseconds, so 1500000000 becomes
			// 1500000000000. Both dates are formatted as yyyy-MM-dd, so only the day counts.
			long lcc_time=Long.valueOf(object.getString("my_expire_time"));
			// Any result from Constants.compare_date other than 1 marks the course "1".
			if(Constants.compare_date(sdf.format(new Date()), sdf.format(new Date(lcc_time*1000)))!=1)
			{
				return "1";
			}
		}
		return "0";
	}

	private void loadData(final int what) 
	{
		new Thread(new Runnable() 
		{
			// This list shadows the field of the same name, so each fetch builds a fresh list that
			// only handler merges into the field.
			ArrayList<CourseBuiedUtils> CourseBuiedUtils = new ArrayList<CourseBuiedUtils>();
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() 
			{
				HttpClient httpclient=new HttpClient();
                // uid, token and page are read when the thread runs, so the request uses the page
                // value current at that moment.
                String url="https://m.app.example/port/ucenter/get_myvideo_list_all?uid="+uid+"&token="+token+"&page="+page;
                GetMethod httpget=new GetMethod(url);
                    try 
                    {
                    	// Every request waits 700 ms before it is sent.
                    	Thread.sleep(700);
                    	httpclient.executeMethod(httpget);
    				    byte by[]=httpget.getResponseBody();
    				    String str=new String(by);
    				    JSONObject obj=new JSONObject(str);
    				    String data=obj.getString("data").toString();
    				    JSONArray array=new JSONArray(data);
    				    for(int j=0;j<array.length();j++)
    					{
    						JSONObject object=array.getJSONObject(j);
    						course_time.put(object.getString("id"), courseTime(object));
    						String imgurl=object.getString("imgurl").toString();
    						String title=object.getString("video_title").toString();
    						video_id.add(object.getString("video_id").toString());
    						vid.add(object.getString("id").toString());
    						duration.add(object.getString("jieNum"));
    						String lengthText;
    						// A jieNum of "0" gives an empty length text.
    						if(!object.getString("jieNum").toString().equals("0"))
    						 {
    							lengthText=object.getString("jieNum").toString()+"节/"+object.getString("duration_hours").toString()+"小时";
    						 }
    						 else
    						 {
    							 lengthText=new String();
    						 }
    						String expiryText="有效期至：2016/07/03";
    						CourseBuiedUtils CourseBuiedUtils_data=new CourseBuiedUtils(imgurl,lengthText,title,expiryText,object.getString("jieNum"),object.getString("id"));
    						CourseBuiedUtils.add(CourseBuiedUtils_data);
    					}
    				    //只缓存解析成功的第一页
    				    if(what==0)
    				    {
    				    	// The whole reply string, including its data wrapper, is stored, which
    				    	// is the format initData parses back.
    				    	editor.putString("buied_allcourse_list", str);
    				    	editor.commit();
    				    }
    				} 
                    catch (InterruptedException e1) 
    			    {
                    	e1.printStackTrace();
    			    }
    			    catch (HttpException e1) 
    			    {
    			    	e1.printStackTrace();
    			    }
    			    catch (IOException e1) 
    			    {
    			    	e1.printStackTrace();
    			    }
                    catch (JSONException e) 
                    {
                    	e.printStackTrace();
                    }
                    finally
                    {
                    	httpget.releaseConnection();
                    }
                    // This is also reached after any caught failure, so the list always finishes
                    // its refresh or load. A failure partway sends only the rows parsed before it.
                    Bundle b = new Bundle();
                    b.putParcelableArrayList("data_set", CourseBuiedUtils);
                    Message msg = handler.obtainMessage();
                    msg.what = what;
                    msg.setData(b);
                    handler.sendMessage(msg);
			}
			
		}).start();
		
	}
	
	private Handler handler = new Handler()
	  {
	    public void handleMessage(Message msg) 
	    {
		  Bundle b=msg.getData();
		  int i=page;
		  // The choice between append and replace uses page as it is when the message is handled.
		  // With page 3 the rows are appended; with page 1 the field becomes the received list.
		  if(page>1)
		  {
			  CourseBuiedUtils_add = b.getParcelableArrayList("data_set");
				for(int y=0;y<CourseBuiedUtils_add.size();y++)
				{
					CourseBuiedUtils.add(CourseBuiedUtils_add.get(y));
				}
		  }
		  else
		  {
			  CourseBuiedUtils = b.getParcelableArrayList("data_set");
		  }
		  Log.d("11111111111111111", ""+CourseBuiedUtils);
	      switch(msg.what)
	      {
		    case 0:
			  lstv.onRefreshComplete();
			  // A refresh binds a new adapter over the fresh list. Later appends go into that same
			  // list object, and notifyDataSetChanged shows them.
			  adapter=new CourseBuiedAdapter(UserBuiedCourse.this,CourseBuiedUtils);
			  lstv.setAdapter(adapter);
			  break;
		    case 1:
			  lstv.onLoadComplete();
			  break;
			}
	         // Both cases report the total row count to the list view.
	         lstv.setResultSize(CourseBuiedUtils.size());
			 adapter.notifyDataSetChanged();
	      }
	   };
	
	 public void goBack(View v)
	  {
		  finish(); 
	  }
	 
	   @Override
	   public void onRefresh() 
	   {
		  // Only duration and vid are cleared before page 1 is reloaded; video_id and course_time
		  // keep growing.
		  duration.clear();
		  vid.clear();
		  page=1;
		  loadData(0);
	   }
	
	   @Override
	   public void onLoad() 
	   {
		  // page is advanced before the fetch, so the first load-more requests page 2.
		  page++;
		  loadData(1);
	   }
	   
	   @Override
		public void onClick(View arg0) 
	    {
			
		}

	   @Override
	   protected void onDestroy()
	   {
		  super.onDestroy();
		  // Clears the static handle so it no longer refers to the finished activity.
		  instance=null;
	   }
	   
}
