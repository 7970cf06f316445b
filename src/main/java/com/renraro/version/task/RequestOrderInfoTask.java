/*
 * Fixes the shared backend request to a POST on the order-creation address; the answer arrives at
 * the handler as message 6, and nothing arrives when the request fails.
 */
package com.renraro.version.task;

import android.content.Context;
import android.os.Handler;

import com.renraro.cuplmba.utils.Constants;

/**
 * Creates an order: POST Constants.create_buied_formURL (/port/video/createOrder) with the
 * caller's parameters (vids, uid, pay_type); the answer (flag, msg, data {rechargeid, price}) goes
 * to the handler as what 6.
 */
public class RequestOrderInfoTask extends BackendTask {

	public RequestOrderInfoTask(Context context, Handler handler) {
		super(context, handler, Constants.create_buied_formURL, "POST", 6);
	}
}
