package com.renraro.version.doxue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.version.task.RequestOrderInfoTask;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单 of an album (from LibaoIntroduce): shows the album and its price; confirming creates the
 * order and opens DoAlipay.
 */
public class BuiedCarLibaoNext extends BaseActivity {

	private String aid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_buied_libao_next);
		Bundle b = getIntent().getExtras();
		aid = b.getString("aid");
		((TextView) findViewById(R.id.order_title)).setText(b.getString("album_title"));
		((TextView) findViewById(R.id.order_intro)).setText(b.getString("album_intro"));
		((TextView) findViewById(R.id.order_price)).setText("￥" + b.getString("price"));
	}

	/**
	 * 确认购买: the album's aid goes as its vid, in the form {"0":{"0":aid}} that courses use.
	 */
	public void goto_order(View v) {
		String vids = "";
		try {
			JSONObject obj01 = new JSONObject();
			obj01.put("0", aid);
			JSONObject obj02 = new JSONObject();
			obj02.put("0", obj01);
			vids = "" + obj02;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MbaParameters mbaParameters = new MbaParameters();
		mbaParameters.add("vids", vids);
		mbaParameters.add("uid", preferences.getString("uid", ""));
		mbaParameters.add("pay_type", "android");
		RequestOrderInfoTask task = new RequestOrderInfoTask(this, handler);
		task.execute(mbaParameters);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 6) {
				try {
					JSONObject obj = new JSONObject((String) msg.obj);
					String flag = obj.getString("flag");
					String msg_info = obj.getString("msg");
					if (flag.equals("1")) {
						JSONObject data = new JSONObject(obj.getString("data"));
						// 跳转到支付界面
						Intent intent = new Intent(BuiedCarLibaoNext.this, DoAlipay.class);
						intent.putExtra("rechargeid", data.getString("rechargeid"));
						intent.putExtra("price", data.getString("price"));
						startActivity(intent);
					} else {
						Toast.makeText(BuiedCarLibaoNext.this, msg_info, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 返回键
	 */
	public void goBack(View v) {
		finish();
	}
}
