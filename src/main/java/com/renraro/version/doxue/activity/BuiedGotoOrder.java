/*
 * Order screen that runs in three steps. First, onCreate hands the intent extras to showOrder,
 * which draws the screen and stores vid. Then goto_order wraps vid in nested JSON and starts
 * RequestOrderInfoTask with the user id. Finally the task answers through the handler, which on
 * message 6 with flag "1" opens DoAlipay with the recharge id and price. Subclasses change only
 * showOrder, so vid must be set there.
 */
package com.renraro.version.doxue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.version.task.RequestOrderInfoTask;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单 of a course (from CourseInfo): shows the course and its price; confirming creates the
 * order and opens DoAlipay.
 */
public class BuiedGotoOrder extends BaseActivity {

	protected String vid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which showOrder calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The extras must be present, because showOrder reads them without a null check.
		showOrder(getIntent().getExtras());
	}

	/** Shows what is bought and keeps the id that the order sends. */
	protected void showOrder(Bundle extras) {
		setContentView(R.layout.version_buied_goto_order);
		vid = extras.getString("course_vid_data");
		((TextView) findViewById(R.id.order_title)).setText(extras.getString("course_title_data"));
		((TextView) findViewById(R.id.order_price)).setText("￥" + extras.getString("course_price_data"));
		String imageurl = extras.getString("course_image_url");
		if (!TextUtils.isEmpty(imageurl)) {
			MyApplication.getInstance().imageLoader.displayImage(imageurl,
					(ImageView) findViewById(R.id.order_image));
		}
	}

	/**
	 * 确认购买: vids in the form {"0":{"0":vid}}, as CourseWritenDetail sends them.
	 */
	public void goto_order(View v) {
		// Stays empty if the JSON cannot be built, and is then sent as it is.
		String vids = "";
		try {
			JSONObject inner = new JSONObject();
			inner.put("0", vid);
			JSONObject outer = new JSONObject();
			outer.put("0", inner);
			// E.g. vid "12" gives {"0":{"0":"12"}}.
			vids = "" + outer;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MbaParameters mbaParameters = new MbaParameters();
		mbaParameters.add("vids", vids);
		// Empty when no uid is stored in the preferences.
		mbaParameters.add("uid", preferences.getString("uid", ""));
		mbaParameters.add("pay_type", "android");
		RequestOrderInfoTask task = new RequestOrderInfoTask(this, handler);
		task.execute(mbaParameters);
	}

	/**
	 * Created while the activity is built on the main thread, so the task's messages are handled
	 * there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages with any other code are ignored.
			if (msg.what == 6) {
				try {
					JSONObject obj = new JSONObject((String) msg.obj);
					String flag = obj.getString("flag");
					String msg_info = obj.getString("msg");
					// Any other flag shows the server's msg as a toast, and a malformed answer is
					// only logged.
					if (flag.equals("1")) {
						JSONObject data = new JSONObject(obj.getString("data"));
						// 跳转到支付界面
						Intent intent = new Intent(BuiedGotoOrder.this, DoAlipay.class);
						intent.putExtra("rechargeid", data.getString("rechargeid"));
						intent.putExtra("price", data.getString("price"));
						startActivity(intent);
					} else {
						Toast.makeText(BuiedGotoOrder.this, msg_info, Toast.LENGTH_SHORT).show();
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
