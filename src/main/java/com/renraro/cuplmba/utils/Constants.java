/*
 * Holds app-wide values: the preference file name, HTTP method names and endpoint addresses built
 * by adding paths to two base hosts. It also has payment account values and storage paths, plus
 * small helpers for the device id, network type and date comparison. APP_CACHE and CACHE_PATH_APK
 * stay null until init is called. SDCARD and CACHE_PATH are computed once, when the class is first
 * loaded.
 */
package com.renraro.cuplmba.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Constants {
	

    /**
     * Name of the SharedPreferences file that WelcomeFragment opens in MODE_PRIVATE.
     */
    public static final String PREFERENCE_KEY = "DOUXUE";

    public static final String HTTPMETHOD_GET = "GET";

    public static final String HTTPMETHOD_POST = "POST";
    /*
     * 网络地址
     */
    public static final  String baseurl = "https://m.eduportal.example";
    public static final String BASE_URL = "https://lawschool.academy.example";
    public static final String mainURL = baseurl+"/port/passport/login";
    public static final String loginURL = "";
    public static final String registerURL = "";
    public static final String messageCodeURL = "";
    public static final String dalibao_xiangqing = baseurl+"/port/video/get_album_info";
    public static final String code_price_url = baseurl+"/port/video/verifyCode?";
    public static final String course_detailURL = baseurl+"/port/video/get_video_view?";
	public static final String course_detailURL02 = baseurl+"/port/video/get_video_view_all";
	public static final String course_detailURL01 = baseurl+"/port/video/get_video_view";
    public static final String mediaPlayURL = baseurl+"/port/video/get_video_watch?";
    public static final String course_commentURL = baseurl+"/port/video/get_review_list?";
    /**
     * The page size is fixed at 10 and the query string is already open, so callers append
     * "&PB_page=" and a page number.
     */
    public static final  String bookListURL = baseurl+"/port/video/get_video_list?pagesize=10";//一般课程
    /**
     * Ends with "?", so callers append "page=" and a number directly.
     */
    public static final  String bookBigListURL = baseurl+"/port/video/get_album_list?";//大礼包课程
    public static final  String dalibaoURL = baseurl+"/port/video/get_album_list?";
    public static final  String feedbackURL = baseurl+"/port/comment/do_feedback_add";
    public static final  String password_reset = baseurl+"/port/passport/get_findpwd_pwdreset";//找回密码
    public static final  String commit_my_commentURL = baseurl+"/port/video/do_review_add";//课程评论数据接口
    public static final  String register_phone = baseurl+"/port/passport/get_reg_verify?phone=";//注册的手机验证码接口
    public static final  String password_receive = baseurl+"/port/passport/get_findpwd_verify?phone=";//找回密码的手机验证码获取
    public static final  String course_buiedURL = baseurl+"/port/ucenter/get_myvideo_list?";//课程已购买的界面
    public static final  String user_infoURL = baseurl+"/port/ucenter/get_user_info?";//个人信息的获取
    public static final  String create_buied_formURL = baseurl+"/port/video/createOrder";
    public static final  String order_channelURL = baseurl+"/port/video/set_pay_result";
    public static final  String save_phonenumber = baseurl+"/port/preuser/add";
    public static final  String lastVersionNumber = baseurl+"/port/comment/get_new_version";
    public static final  String change_infoURl = baseurl+"/port/ucenter/set_info";
    public static final  String firstPagePhotogalleryURL = "http://edu.academy.example"+"/index/getbanner";
    public static final  String service_taskURL = "http://www.eduportal.example"+"/classroom/Pay/alinu";
    public static final  String service_taskURL01 = "http://m.eduportal.example"+"/pay/notify_url";
    /**支付宝支付的相关信息
	 */
    public static final java.lang.String pid = "YOUR_ALIPAY_PID";
    public static final java.lang.String user_account_zhifubao = "pay@eduportal.example";

    //缓存图片的存放位置
    public static String APP_CACHE;//缓存根目录
    public static String CACHE_PATH_APK;//apk缓存路径
    /**
     * Read from the external storage directory when the class loads, not on each use.
     */
    public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();
    public static final String CACHE_PATH = SDCARD + "/"+Environment.DIRECTORY_DCIM+"/"+"Camera";
	/**
	 * Not final, and ends with a slash so file names can be appended directly.
	 */
	public static String DOWNLOADPATH=Constants.SDCARD+"/"+"cuplmbacache"+"/";
	
	
	/**
	 * Must run before CACHE_PATH_APK is read; for example, init("cache") sets it to
	 * "cache/cuplmba/apk/".
	 */
	public static void init(String app_cache){
		APP_CACHE = app_cache;
		CACHE_PATH_APK = APP_CACHE+"/cuplmba/apk/";
		
	}

	/** 手机的唯一标识（IMEI） */
	public static String getDeviceId(Context context) {
		// Calling this needs the phone-state permission on Android.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/** 当前网络类型：1 wifi，2 其他网络，0 无网络 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A missing active network and a network that is not connected both give 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any other connected type, such as mobile data, gives 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** 比较两个日期（yyyy-MM-dd）：前者早于后者为1，晚于为-1，同一天或无法解析为0 */
	public static int compare_date(String date1, String date2) {
		// Each call makes its own formatter, so callers on different threads share no formatter
		// state.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Both strings become millisecond times; equal times match neither branch and return
			// 0.
			long d1 = df.parse(date1).getTime();
			long d2 = df.parse(date2).getTime();
			if (d1 < d2) {
				return 1;
			} else if (d1 > d2) {
				return -1;
			}
		} catch (ParseException e) {
			// A string that does not parse returns 0, the same as two equal dates.
			e.printStackTrace();
		}
		return 0;
	}
}
