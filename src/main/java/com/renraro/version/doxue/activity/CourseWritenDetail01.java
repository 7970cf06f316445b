/*
 * Shows the same course introduction URL for the vid passed in the launching intent, with no buy
 * button and default WebView settings. Its handler reads message 6 as an order reply, as
 * CourseWritenDetail does, and logs message 1 text.
 */
package com.renraro.version.doxue.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.example.doxue.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseWritenDetail01 extends BaseActivity {
	private WebView course_introduce;
	private String vid; 
	private String uid;
	private CourseWritenDetail01 instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_course_writenintro01);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		instance=this;
		preferences=getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		
		// getExtras() is null when the intent carries no extras, so the launching intent must
		// supply vid.
		vid=getIntent().getExtras().getString("vid");
		course_introduce = (WebView) findViewById(R.id.course_introduce);
		
		String url="http://m.coursesite.example/course/get_video_view?vid="+vid+"&type=1";
		course_introduce.loadUrl(url);
	}
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				Log.d("123", result);
				break;

	           //购买按钮接口
	            case 6:
	                String result_order = (String) msg.obj;
	                JSONObject obj;
					try {
						obj = new JSONObject(result_order);
						String  flag= obj.getString("flag");
						String  msg_info= obj.getString("msg");
						// data, rechargeid and price are read before flag is checked, so any reply
						// lacking them, whatever its flag, ends in the catch and shows no message.
						String  data_info= obj.getString("data");
						JSONObject dataObj = new JSONObject(data_info);
						String rechargeid= dataObj.getString("rechargeid");
						String price= dataObj.getString("price");
						
						if (flag.equals("1")) {
							//调转到支付宝界面
							Intent intent=new Intent(instance,DoAlipay.class);
							intent.putExtra("rechargeid", rechargeid);
							intent.putExtra("price",price);
							startActivity(intent);
							
						}else{
							Toast.makeText(instance, msg_info, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
	                break;
	                
			default:
				break;
			}
		}
	};
	/**
	 * The home arrow enabled in onCreate finishes the activity; other items go to the base class.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean back;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			back = true;
			break;

		default:
			back = super.onOptionsItemSelected(item);
		}
		return back;
	}
}
