/*
 * Static helpers: a phone-number format check and a dialog with one confirm button.
 */
package com.renraro.cuplmba.utils;

import android.app.AlertDialog;
import android.content.Context;

import java.util.regex.Pattern;

/**
 * Small helpers of the login and register screens: the phone number check and a one-button
 * message dialog.
 */
public class Utils {

	/** 是否为手机号：1开头的11位数字 */
	public static boolean isMobileNO(String mobiles) {
		// The second digit must be 3 to 9: "13812345678" matches, "12345678901" does not; null
		// input throws.
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/** 提示对话框 */
	public static void showDialog01(Context context, String message) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).create().show();
	}
}
