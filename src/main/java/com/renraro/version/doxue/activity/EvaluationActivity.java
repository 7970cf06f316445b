/*
 * Presents a list of store links. Each TextView opens EvaluationUrlActivity with its own address
 * in the 'evaluationUrl' extra and then closes this screen. The cancel area, or any touch that
 * reaches the activity itself, closes the screen without opening anything.
 */
package com.renraro.version.doxue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.doxue.R;

public class EvaluationActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_yingyongbao;
	private TextView tv_xiaomi;
	private TextView tv_baidu;
	private TextView tv_360;
	private RelativeLayout cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);

		initView();
	}

	private void initView() {
		tv_yingyongbao = (TextView) findViewById(R.id.tv_yingyongbao);
		tv_xiaomi = (TextView) findViewById(R.id.tv_xiaomi);
		tv_baidu = (TextView) findViewById(R.id.tv_baidu);
		tv_360 = (TextView) findViewById(R.id.tv_360);
		cancel = (RelativeLayout) findViewById(R.id.cancel);

		tv_yingyongbao.setOnClickListener(this);
		tv_xiaomi.setOnClickListener(this);
		tv_baidu.setOnClickListener(this);
		tv_360.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/**
	 * Each store case starts the web screen first and then calls finish(), so pressing back on the
	 * web page skips this screen instead of returning to it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.tv_yingyongbao:
			Intent yingyongbaoIntent = new Intent(this,EvaluationUrlActivity.class);
			yingyongbaoIntent.putExtra("evaluationUrl", "http://android.myapp.com/myapp/detail.htm?apkName=com.example.doxue");
			startActivity(yingyongbaoIntent);
			finish();
			break;
		case R.id.tv_xiaomi:
			Intent xiaomiIntent = new Intent(this,EvaluationUrlActivity.class);
			xiaomiIntent.putExtra("evaluationUrl", "http://app.mi.com/detail/101080");
			startActivity(xiaomiIntent);
			finish();
			break;
		case R.id.tv_baidu:
			Intent baiduIntent = new Intent(this,EvaluationUrlActivity.class);
			baiduIntent.putExtra("evaluationUrl", "http://shouji.baidu.com/software/item?docid=8288861&from=as");
			startActivity(baiduIntent);
			finish();
			break;
		case R.id.tv_360:
			Intent store360Intent = new Intent(this,EvaluationUrlActivity.class);
			store360Intent.putExtra("evaluationUrl", "http://zhushou.360.cn/detail/index/soft_id/3013767");
			startActivity(store360Intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Receives only touch events that no child view consumed, so tapping outside the listed items
	 * dismisses the screen; returning true marks the event handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
