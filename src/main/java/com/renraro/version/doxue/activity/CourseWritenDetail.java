/*
 * Shows a course introduction page in a WebView for the vid passed in the launching intent, and
 * offers a quick-buy button. The button sends the user to LoginActivity when no uid is stored;
 * otherwise it builds the vids parameter and runs a RequestOrderInfoTask that is given this
 * activity and its handler. The handler's message 6 reads the order reply and either opens
 * DoAlipay with the recharge id and price or shows the server's message.
 */
package com.renraro.version.doxue.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.version.doxue.login.LoginActivity;
import com.renraro.version.task.RequestOrderInfoTask;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseWritenDetail extends BaseActivity {
	private ImageView quick_buy;
	private WebView course_introduce;
	private String vid; 
	private String uid;
	private CourseWritenDetail instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_course_writenintro);
		instance=this;
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		preferences=getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		
		// getExtras() is null when the intent carries no extras, so the launching intent must
		// supply vid; it is read once and reused for the page URL and the order.
		vid=getIntent().getExtras().getString("vid");
		course_introduce = (WebView) findViewById(R.id.course_introduce);
		course_introduce.setBackgroundColor(getResources().getColor(
				R.color.bg_color));
		WebSettings webSettings = course_introduce.getSettings();
		webSettings.setJavaScriptEnabled(true);  // 可用js
		webSettings.setSupportZoom(true); 
		webSettings.setBuiltInZoomControls(true);//支持缩放
		String url="http://m.coursesite.example/course/get_video_view?vid="+vid+"&type=1";
		course_introduce.loadUrl(url);
		
		quick_buy = (ImageView) findViewById(R.id.quick_buy);
		quick_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MbaParameters mbaParameters = new MbaParameters();
				// The uid is read on each click, so a login finished after this screen opened is
				// used on the next tap.
				uid = preferences.getString("uid", "");
				if(TextUtils.isEmpty(uid)){
					Toast.makeText(getBaseContext(), "请先登录", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(CourseWritenDetail.this,
							LoginActivity.class);
					startActivity(intent);
				}else{
					// 拼成 {"0":{"0":vid}} 形式的参数
					String vids = "";
					try {
						JSONObject inner = new JSONObject(); 
						inner.put("0", vid);  
						String innerText=""+inner;
						JSONObject outer = new JSONObject(); 
						outer.put("0", innerText);  
						vids=""+outer;
						// Stringifying inner into outer quotes and escapes it, for example
						// {"0":"{\"0\":\"123\"}"}. Removing the backslashes and the quotes around
						// the braces gives {"0":{"0":"123"}}. Any backslash inside vid is also
						// removed.
						vids=vids.replace("\\", "");
						vids=vids.replace("\"{", "{");
						vids=vids.replace("}\"", "}");
					} catch (JSONException e) {
						e.printStackTrace();
					} 
					// If building the JSON fails, vids stays an empty string and the request is
					// still sent.
					mbaParameters.add("vids", vids);
					mbaParameters.add("uid", uid);
					mbaParameters.add("pay_type", "android");
					RequestOrderInfoTask task = new RequestOrderInfoTask(
							instance,
							handler);
					// The handler below acts on the order reply only when it arrives as message 6.
					task.execute(mbaParameters);
				}
			}
		});
	}
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				break;

	           //购买按钮接口
	            case 6:
	                String result_order = (String) msg.obj;
	                JSONObject obj;
					try {
						obj = new JSONObject(result_order);
						// flag and msg are read for every reply, so a reply missing either ends in
						// the catch with no feedback.
						String  flag= obj.getString("flag");
						String  msg_info= obj.getString("msg");
						
						if (flag.equals("1")) {
							// "data" is read only for an order made, so a refusal without it still
							// shows its msg.
							String  data_info= obj.getString("data");
							// data holds a second JSON text that is parsed on its own for
							// rechargeid and price.
							JSONObject dataObj = new JSONObject(data_info);
							String rechargeid= dataObj.getString("rechargeid");
							String price= dataObj.getString("price");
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
	 * The action-bar home arrow enabled in onCreate closes this screen; other items go to the base
	 * class.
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
