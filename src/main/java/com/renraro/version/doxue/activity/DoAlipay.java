/*
 * Shows the order number and price taken from the launching intent. The pay button calls the
 * payment service on a worker thread. A status other than PAID goes to the handler as message 1. A
 * paid order is posted with its status to the order channel, and the server's answer goes to the
 * handler as message 2. The handler runs on the main thread, where it updates the state text,
 * shows a toast and closes the screen after a success.
 */
package com.renraro.version.doxue.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.example.doxue.stubs.PayService;
import com.renraro.cuplmba.utils.Constants;
import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付: pays the order (extras rechargeid, price) through the payment service; a paid order is
 * reported to order_channelURL, an unpaid one is shown as failed.
 */
public class DoAlipay extends BaseActivity {

	private String rechargeid;
	private String price;
	private TextView pay_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_do_alipay);
		// The order id and price come only from the intent and are used unchanged, both for the
		// payment and for the report.
		rechargeid = getIntent().getExtras().getString("rechargeid");
		price = getIntent().getExtras().getString("price");
		((TextView) findViewById(R.id.order_id)).setText("订单号：" + rechargeid);
		((TextView) findViewById(R.id.order_price)).setText("金额：" + price);
		pay_state = (TextView) findViewById(R.id.pay_state);
	}

	/**
	 * 支付按钮: the payment call and the report run off the main thread.
	 */
	public void do_pay(View v) {
		new Thread() {
			public void run() {
				// A blocking call, which is why it runs on this thread and not on the main one.
				String status = PayService.pay(rechargeid, price);
				if (!PayService.PAID.equals(status)) {
					// obj carries the unpaid status, but the handler shows only a fixed failure
					// text.
					handler.sendMessage(handler.obtainMessage(1, status));
					return;
				}
				MbaParameters params = new MbaParameters();
				params.add("rechargeid", rechargeid);
				params.add("result", status);
				// Stays empty when the report fails, so message 2 still arrives and the handler
				// falls back to its default text.
				String result = "";
				try {
					result = HttpRequest.openUrl(getBaseContext(), Constants.order_channelURL, "POST", params);
				} catch (MbaException e) {
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(2, result));
			}
		}.start();
	}

	/**
	 * Built on the main thread without a looper argument, so its messages are handled there and
	 * may touch the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 未支付
			case 1:
				pay_state.setText("支付失败");
				Toast.makeText(getBaseContext(), "支付失败", Toast.LENGTH_SHORT).show();
				break;
			// 已支付, 已通知服务器
			case 2:
				String msg_info = "支付成功";
				try {
					// The server's msg replaces the default only when the answer parses and has
					// that key; an empty or non-JSON answer keeps 支付成功.
					msg_info = new JSONObject((String) msg.obj).getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(getBaseContext(), msg_info, Toast.LENGTH_SHORT).show();
				finish();
				break;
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
