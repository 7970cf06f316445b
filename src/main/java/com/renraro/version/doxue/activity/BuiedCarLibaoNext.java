/*
 * Reuses BuiedGotoOrder's whole flow and overrides only showOrder, which shows the album layout
 * and fills the title, intro and price from the extras.
 */
package com.renraro.version.doxue.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.example.doxue.R;

/**
 * 确认订单 of an album (from LibaoIntroduce): shows the album and its price; confirming creates the
 * order as for a course, the album's aid going as its vid ({"0":{"0":aid}}), and opens DoAlipay.
 */
public class BuiedCarLibaoNext extends BuiedGotoOrder {

	@Override
	protected void showOrder(Bundle extras) {
		setContentView(R.layout.version_buied_libao_next);
		// Storing the album id in the inherited vid is what lets goto_order send it unchanged.
		vid = extras.getString("aid");
		((TextView) findViewById(R.id.order_title)).setText(extras.getString("album_title"));
		((TextView) findViewById(R.id.order_intro)).setText(extras.getString("album_intro"));
		((TextView) findViewById(R.id.order_price)).setText("￥" + extras.getString("price"));
	}
}
