/*
 * Shows the sections and items of a bought course, plays an item from a local file or online, and
 * queues items for download. onCreate reads settings and intent extras, then initView draws any
 * cached JSON reply and starts a network task; the task's reply comes back through handler to
 * jsonExpand, which fills groups and childs and calls initData to build a new adapter. A row's
 * download button stores the tapped item in shared fields and asks a Downloader on the thread pool
 * for its definition map. definitionHandler then picks a definition, starts or signals
 * DownloadService and records the item in DataSet. The static downloaderHashMap is filled both by
 * initDownloaderHashMap and by definitionHandler.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.sdk.mobile.demo.download.DownloadService;
import com.bokecc.sdk.mobile.demo.model.DownloadInfo;
import com.bokecc.sdk.mobile.demo.play.LocalMediaPlayActivity;
import com.bokecc.sdk.mobile.demo.play.MediaPlayActivity;
import com.bokecc.sdk.mobile.demo.play.MediaPlayActivityFree;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.bokecc.sdk.mobile.demo.util.MediaUtil;
import com.bokecc.sdk.mobile.download.Downloader;
import com.bokecc.sdk.mobile.download.OnProcessDefinitionListener;
import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.example.doxue.R;
import com.renraro.doxue.asynk.AsyncImageLoader;
import com.renraro.version.task.CourseBuiedInfoTask;
import com.renraro.cuplmba.utils.Constants;
import com.renraro.version.utils.MbaParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseBuiedInfo extends BaseActivity implements View.OnClickListener {
    private TextView course_name;
    private TextView zhangjie;
    private TextView shichang;
    private TextView zhujiang;
    private ExpandableListView elv;
    /**
     * One map per section with keys "group" and "order"; childs holds that section's item maps at
     * the same index, so the two lists must stay the same length.
     */
    public List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
    public List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
    private View foot_view;
    private String course_detail_info;
    private String video_name;
    private String video_txt;
    public String imageurl;
    private String video_price;
    private String t_price;
    private SharedPreferences preferences;
    /**
     * Static, so it outlives this screen. Keys are titles: the stored video title of a
     * DownloadInfo in initDownloaderHashMap, or the "section.item name" label in
     * definitionHandler.
     */
    public static HashMap<String, Downloader> downloaderHashMap = new HashMap<String, Downloader>();
    /**
     * Null until onServiceConnected runs; definitionHandler uses it to choose between starting the
     * service and broadcasting to it.
     */
    private DownloadService.DownloadBinder binder;
    private SharedPreferences.Editor editor;
    private String uid;
    private String vid;
    /**
     * Set when a cached reply was drawn, so the next successful parse in jsonExpand clears the
     * lists first.
     */
    private boolean cache = false;
    private String have_cache_data;
    private String token;
    private AsyncImageLoader asyncBitmapLoader;
    private String course_duration;
    private String courseduration;
    private String courseTime;
    private String download_clear;// 下载设置
    private String wifi_download_yes;// 下载设置
    private String wifi_play_yes;// 播放设置
    /**
     * Read once at the end of onCreate; the play and download checks treat any value other than 1
     * as the non-wifi case their messages describe.
     */
    private int wifiType;
    private String zhujiang_name;
    private String zhujiang_image;
    private String zhujiang_inro;
    private String jieNum;
    public String course_title;
    private Intent myDownloadListActivity;
    private Context context;
    private String videoTitle;
    private Downloader downloader;
    /**
     * Runs only the definition lookups started from download buttons; onDestroy shuts it down.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    private Intent service;
    /**
     * Both tokens travel as msg.obj to definitionHandler, which compares them with equals to tell
     * a definition list from a lookup failure.
     */
    final String POPUP_DIALOG_MESSAGE = "dialogMessage";
    final String GET_DEFINITION_ERROR = "getDefinitionError";
    /**
     * Written by onProcessDefinitionListener on the downloader's thread and read on the main
     * thread once POPUP_DIALOG_MESSAGE arrives.
     */
    HashMap<Integer, String> definitions;
    private String videoId;
    private DownloadedReceiver receiver;
    /**
     * jie_data and xuhao are set on each download tap and copied into the DownloadInfo that
     * definitionHandler records.
     */
    private String jie_data="";
    private String xuhao="";
    /**
     * Free flag of the last tapped item; "1" selects the free user id and key pair and the free
     * player path.
     */
    private String isfree_type;
    private ArrayList<String> countgroupArray = new ArrayList<String>();
    private List<DownloadInfo> downloadingInfos;
    /**
     * Definition keys in the order the HashMap iterated them; index 0 or 1 is chosen by the
     * download_clear setting.
     */
    int[] definitionMapKeys;
    private Map<String, String> haveClickType = new HashMap<String, String>();
    private boolean haveFooter = false;
    public String allow_download;

    /**
     * Preferences and extras must be read before initView, because the cached parse and the
     * network task use vid, uid and token, and the click listeners read courseTime.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_course_buied_details_page);
        // 设置标题栏为可点击的返回按钮
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // One private preferences file holds the login values, the wifi and definition settings,
        // the cached replies and the title-to-video-id pairs written by the adapter.
        preferences = getBaseContext().getSharedPreferences("DOUXUE",
                MODE_PRIVATE);
        editor = preferences.edit();
        uid = preferences.getString("uid", "");
        Bundle b = getIntent().getExtras();
        // courseTime "1" makes both click paths show the expired dialog; an empty duration makes
        // the purchase button open CourseWritenDetail instead of CourseInfo.
        vid = b.getString("vid");
        courseTime = b.getString("courseTime");
        courseduration = b.getString("duration");
        myDownloadListActivity = new Intent(CourseBuiedInfo.this,
                MyDownloadListActivity.class);
        wifi_download_yes = preferences.getString("wifi_download_yes", "");
        download_clear = preferences.getString("download_clear", "");
        wifi_play_yes = preferences.getString("wifi_play_yes", "");
        token = preferences.getString("token", "");
        // Cached reply for this course, saved by jsonExpand after a full parse; an empty string
        // means nothing is cached.
        have_cache_data = preferences.getString("buied_course" + vid, "");
        initView();
        // 下载服务相关

        context = getBaseContext();
        receiver = new DownloadedReceiver();
        // Listens on the same action that definitionHandler broadcasts when the service is already
        // running; the receiver shows a toast only for three error codes.
        getBaseContext().registerReceiver(receiver,
                new IntentFilter("demo.service.downloading"));
        service = new Intent(getBaseContext(), DownloadService.class);
        // onServiceConnected fills binder later and asynchronously, so a tap made before that sees
        // binder as null and starts the service.
        getBaseContext().bindService(service, serviceConnection,
                Context.BIND_AUTO_CREATE);
        // Rebuilds the shared downloader map from the saved download records on each visit.
        initDownloaderHashMap();
        // Under 100 MB free only a toast is shown; playing and downloading are still allowed.
        if (getSDFreeSize()<100) {
            Toast.makeText(getBaseContext(), "手机sd卡存储空间不足100M", Toast.LENGTH_SHORT).show();
        }
        wifiType = Constants.getNetworkType(getBaseContext());
    }

    // 获取SD卡剩余的可用空间
    public long getSDFreeSize() {
        // 取得SD卡文件路径
        File path = Environment.getExternalStorageDirectory();
        // Free space is available blocks times block size, divided by 1024 twice and rounded down:
        // 25600 blocks of 4096 bytes give 104857600 bytes, which is 100 MB.
        StatFs sf = new StatFs(path.getPath());
        // 获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        // 空闲的数据块的数量
        long freeBlocks = sf.getAvailableBlocks();
        // 返回SD卡空闲大小
        return (freeBlocks * blockSize) / 1024 / 1024; // 单位MB
    }

    private void initView() {
        course_name = (TextView) findViewById(R.id.course_name);
        zhangjie = (TextView) findViewById(R.id.zhangjie);
        shichang = (TextView) findViewById(R.id.shichang);
        zhujiang = (TextView) findViewById(R.id.zhujiang);
        elv = (ExpandableListView)findViewById(R.id.expandableListView);
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // Checks run in order: expired course, then a downloaded file, then the wifi-only play
            // setting, then the free or paid online player.
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // An expired course blocks playback even for files already on the card; the dialog
                // only offers a way to buy.
                if (courseTime.equals("1")) {
                    Dialog alertDialog = new AlertDialog.Builder(
                            CourseBuiedInfo.this)
                            .setTitle("温馨提示")
                            .setMessage("课程已过期")
                            .setPositiveButton("去购买",
                                    new DialogInterface.OnClickListener() {
                                        // 确定按钮单击事件
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            if (TextUtils
                                                    .isEmpty(courseduration)) {
                                                Intent courseInfo = new Intent(
                                                        context,
                                                        CourseWritenDetail.class);
                                                courseInfo
                                                        .putExtra("vid", vid);
                                                startActivity(courseInfo);
                                            } else {
                                                Intent courseInfo = new Intent(
                                                        context,
                                                        CourseInfo.class);
                                                courseInfo
                                                        .putExtra("vid", vid);
                                                startActivity(courseInfo);
                                            }
                                        }
                                    })
                            .setNegativeButton("下次再说",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {

                                        }
                                    }).create();// 创建
                    // 显示对话框
                    alertDialog.show();
                } else {
                    int a = groupPosition;
                    int b = childPosition;
                    String text_paly = childs.get(groupPosition).get(
                            childPosition).get("video_id");
                    // Positions start at zero but labels at one, so section index 0, item index 2
                    // named "Intro" gives "1.3 Intro"; the same label is the preferences key for
                    // the video id.
                    String videoTitle = (a + 1) + "." + (b + 1) + " "
                            + childs.get(groupPosition).get(childPosition)
                                    .get("child");
                    String isfree = childs.get(groupPosition).get(childPosition)
                            .get("isfree");
                    String video_id =  childs.get(groupPosition).get(childPosition)
                            .get("video_id");
                    // The same CCDownload/<video id>.mp4 path is checked by the row button, so
                    // either code path sees a finished download.
                    File file = new File(Environment
                            .getExternalStorageDirectory() + "/CCDownload",
                            video_id + ".mp4");
                    if (file.exists()) {
                        Intent intent = new Intent(context,
                                LocalMediaPlayActivity.class);
                        // The local player gets the video id stored under the row label by
                        // getChildView, with an empty string if that pair was never written.
                        String video_filename = preferences.getString(
                                videoTitle, "");
                        intent.putExtra("videoTitle", videoTitle);
                        intent.putExtra("videoId", video_filename);
                        intent.putExtra("isLocalPlay", true);
                        startActivity(intent);
                        Toast.makeText(getBaseContext(), "您已下载，开始播放", Toast.LENGTH_SHORT)
                                .show();
                    } else if (wifi_play_yes.equals("2") && wifiType != 1) {
                        Toast.makeText(getBaseContext(), "已禁止非wifi播放,请先设置",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // isfree "1" opens the free player and any other value the paid one;
                        // text_paly is the same video id read again.
                        if (isfree.equals("1")) {
                            Intent intent = new Intent(CourseBuiedInfo.this,
                                    MediaPlayActivityFree.class);
                            intent.putExtra("videoId", text_paly);
                            intent.putExtra("videoTitle", videoTitle);
                            startActivity(intent);
                            Toast.makeText(getBaseContext(), "本节视频未下载，开始在线播放",Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(CourseBuiedInfo.this,
                                    MediaPlayActivity.class);
                            intent.putExtra("videoId", text_paly);
                            intent.putExtra("videoTitle", videoTitle);
                            startActivity(intent);
                            Toast.makeText(getBaseContext(), "本节视频未下载，开始在线播放",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });
        // Cached JSON from an earlier visit is drawn first, then the network request always runs;
        // its reply, once it parses, replaces the cached rows and the cache in jsonExpand.
        if (!TextUtils.isEmpty(have_cache_data)) {
            cache = true;
            jsonExpand(have_cache_data);
        }

        // The task posts its reply string to handler with what 1, which passes it on to
        // jsonExpand.
        MbaParameters mbaParameters = new MbaParameters();
        mbaParameters.add("vid", vid);
        mbaParameters.add("uid", uid);
        mbaParameters.add("token", token);
        CourseBuiedInfoTask task = new CourseBuiedInfoTask(this, handler);
        task.execute(mbaParameters);
    }

    /**
     * Expects flag "1" and a data object holding "video" and "dir". A JSONException stops the
     * parse partway, but initData still runs and redraws from whatever the lists hold at that
     * point.
     */
    private void jsonExpand(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.getString("flag").equals("1")) {
                String data = obj.getString("data");
                JSONObject dataObj = new JSONObject(data);
                // 视频信息
                String video = dataObj.getString("video");
                JSONObject videoObj = new JSONObject(video);
                // 主讲老师信息
                String teather_info = videoObj.getString("teacher");
                // The teacher value is compared as the text "null"; in that case the name, image
                // and intro are left empty.
                if (teather_info.equals("null")) {
                    zhujiang_name = "";
                    zhujiang_image = "";
                    zhujiang_inro = "";
                } else {
                    JSONObject teacherObj = new JSONObject(teather_info);
                    // The name carries its own separator and label because it is shown as is in
                    // the zhujiang view.
                    zhujiang_name = "/主讲："+teacherObj.getString("name");
                    zhujiang_image = teacherObj.getString("head_img");
                    zhujiang_inro = teacherObj.getString("inro");
                }
                course_title = videoObj.getString("video_title");// 视频标题
                jieNum = videoObj.getString("jieNum");// 课程节数
                imageurl = videoObj.getString("imgurl");// 封面图地址
                course_duration = videoObj.getString("duration");
                video_txt = videoObj.getString("video_txt");
                t_price = videoObj.getString("t_price");
                // 视频详细信息
                String video_info = dataObj.getString("video");
                JSONObject obj_info = new JSONObject(video_info);
                // 视频详细介绍
                course_detail_info = obj_info.getString("video_intro");
                // 解析目录
                String dir = dataObj.getString("dir");
                String video_information = dataObj.getString("video");
                JSONObject obj_video_info = new JSONObject(
                        video_information);
                // The price is stored with a yen sign prefix.
                video_price = "￥" + obj_video_info.getString("v_price");
                video_name = obj_video_info.getString("video_title");
                // group
                JSONArray array = new JSONArray(dir);
                // Only the second parse needs clearing: groups is replaced below but childs is
                // only ever appended to, so without this the network result would be added after
                // the cached sections and every section would appear twice. An error reply or
                // unreadable text never gets here, so the cached rows stay.
                if (cache) {// 有缓存
                    groups.clear();
                    childs.clear();
                }
                // groups becomes a new list while childs stays the same object, so only the
                // adapter built by initData afterwards sees the new groups.
                groups = new ArrayList<Map<String, String>>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String group_video_title = object.getString("video_title");
                    String order = object.getString("order");
                    Map<String, String> group1 = new HashMap<String, String>();
                    group1.put("group", group_video_title);
                    group1.put("order", order);
                    String jielist = object.getString("jielist");
                    JSONArray array_jie = new JSONArray(jielist);
                    List<Map<String, String>> child1 = new ArrayList<Map<String, String>>();
                    List<Map<String, String>> child2 = new ArrayList<Map<String, String>>();
                    // xuhao here is section index times 1000 plus item number, so section index 1,
                    // item index 4 gives "1005" and jie_data "2.5". The download path computes its
                    // own number and reads only jie_data from this map.
                    for (int j = 0; j < array_jie.length(); j++) {
                        JSONObject object_jie = array_jie.getJSONObject(j);
                        // 节序号
                        String xuhao = (i) * 1000 + (j + 1) + "";
                        // 节名称
                        String jie_data = (i + 1) + "." + (j + 1);
                        String video_id = object_jie.getString("video_id");
                        String video_title = object_jie
                                .getString("video_title");
                        String duration = object_jie.getString("duration")
                                .trim();
                        // The field ends up holding the last parsed item's value; each row reads
                        // its own value from its map.
                        allow_download = object_jie.getString("allow_download");
                        String isfree = object_jie.getString("isfree");
                        String isStudy = object_jie.getString("isStudy");
                        String order_child = object_jie.getString("order");
                        Map<String, String> child1Data1 = new HashMap<String, String>();
                        child1Data1.put("video_id", video_id);
                        child1Data1.put("child", video_title);
                        child1Data1.put("allow_download", allow_download);
                        child1Data1.put("isfree", isfree);
                        child1Data1.put("isStudy", isStudy);
                        child1Data1.put("duration", duration);
                        child1Data1.put("order", order_child);
                        child1Data1.put("xuhao", xuhao);
                        child1Data1.put("jie_data", jie_data);
                        child1.add(child1Data1);
                        if(isfree.equals("0")){
                            Map<String, String> child1Data2 = new HashMap<String, String>();
                            child1Data2.put("video_id", video_id);
                            child1Data2.put("child", video_title);
                            child1Data2.put("isfree", isfree);
                            child1Data2.put("isStudy", isStudy);
                            child1Data2.put("duration", duration);
                            child1Data2.put("order", order_child);
                            child1Data2.put("xuhao", xuhao);
                            child1Data2.put("jie_data", jie_data);
                            child2.add(child1Data2);
                        }
                    }
                    childs.add(child1);
                    // Added with its items, so a section whose items fail to parse leaves groups
                    // and childs the same length.
                    groups.add(group1);
                }
                // Saved only once the whole reply has parsed.
                editor.putString("buied_course" + vid, result);
                editor.commit();
            } else {
                // When flag is not "1", the lists and the cache are left as they were, and
                // initData redraws them unchanged.
                obj.getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after both successful and failed parses, so each reply builds a fresh adapter.
        initData();

    }
    // 去除重复记录

    private List<DownloadInfo> RemoveSame(List<DownloadInfo> downloadingInfos2) {
        // Removes later duplicates in place, as judged by DownloadInfo.equals, and returns the
        // same list. The j-- re-checks the element that shifted into the freed slot, so [A, B, A,
        // A] becomes [A, B].
        for (int i = 0; i < downloadingInfos2.size() - 1; i++) {
            for (int j = i + 1; j < downloadingInfos2.size(); j++) {
                if (downloadingInfos2.get(i).equals(downloadingInfos2.get(j))) {
                    downloadingInfos2.remove(j);
                    j--;
                }
            }
        }
        return downloadingInfos2;
    }
    /**
     * A new adapter is built each time, which makes the second parse replace the rows drawn from
     * the cache; the header texts come from fields set in jsonExpand.
     */
    private void initData() {
        elv.setDivider(null);// 不显示下划线
        ExpandableAdapter viewAdapter = new ExpandableAdapter(this, groups,
                childs);
        elv.setAdapter(viewAdapter);
        course_name.setText(course_title);
        zhangjie.setText(jieNum);
        shichang.setText(course_duration);
        zhujiang.setText(zhujiang_name);
    }
    public void download_view(View v){
        // Opens the download list screen; the view argument is not read.
        Intent intent = new Intent(CourseBuiedInfo.this,MyDownloadListActivity.class);
        startActivity(intent);
    }

    /**
     * For each unfinished download record whose temp file can be made, it builds a Downloader with
     * the free or paid id pair and restores any saved definition. Records at FINISH, or whose file
     * cannot be created, are skipped.
     */
    public static void initDownloaderHashMap() {
        List<DownloadInfo> downloadInfoList = DataSet.getDownloadInfos();
        for (int i = 0; i < downloadInfoList.size(); i++) {
            DownloadInfo downloadInfo = downloadInfoList.get(i);
            if (downloadInfo.getStatus() != Downloader.FINISH) {
                String title = downloadInfo.getVideo_title();
                String makeisfree = downloadInfo.getIsfree();
                File file;
                file = MediaUtil.createFileTmp(title);
                if (file != null) {
                    String videoId = downloadInfo.getVideoId();
                    Downloader downloader;
                    // An isfree value of "1" selects the free pair; every other value selects the
                    // paid pair.
                    if (makeisfree.equals("1")) {
                        downloader = new Downloader(file, videoId, "FREE_USER_ID_PLACEHOLDER", "FREE_API_KEY_PLACEHOLDER"); //免费视频
                        }else{
                        downloader = new Downloader(file, videoId, "PAID_USER_ID_PLACEHOLDER", "PAID_API_KEY_PLACEHOLDER"); //收费视频
                            }
                    int downloadInfoDefinition = downloadInfo.getDefinition();
                    // -1 means no definition was saved, so the downloader keeps its default.
                    if (downloadInfoDefinition != -1) {
                        downloader.setDownloadDefinition(downloadInfoDefinition);
                    }
                    // Keyed by title, so a record with the same title replaces an earlier
                    // downloader in the map.
                    downloaderHashMap.put(title, downloader);
                }
            }
    }

    }
    
    /**
     * Builds a fresh row on every call instead of reusing the passed-in view; a row's download
     * button, video id and title stay with that row, and the activity's videoId and videoTitle
     * are set only when a download button is tapped.
     */
    @SuppressLint("NewApi")
    class ExpandableAdapter extends BaseExpandableListAdapter {
        /**
         * These hold the lists given to the constructor; later reassignments of the activity's
         * groups field do not reach an existing adapter.
         */
        List<List<Map<String, String>>> childs;
        List<Map<String, String>> groups;
        private Context context;

        public ExpandableAdapter(Context context,
                List<Map<String, String>> groups,
                List<List<Map<String, String>>> childs) {
            this.groups = groups;
            this.childs = childs;
            this.context = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return childs.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            // Ids are plain positions, which is why hasStableIds returns false.
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 final boolean isLastChild, View view, ViewGroup parent) {
            String text = (String) ((Map) getChild(groupPosition, childPosition))
                    .get("child");
            String duration = (String) ((Map) getChild(groupPosition,
                    childPosition)).get("duration");
            final String allow_downloadType = (String) ((Map) getChild(groupPosition, childPosition)).get("allow_download");
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(
                    R.layout.version_buied_coursechild, null);
            TextView tv = (TextView) linearLayout.findViewById(R.id.childTo);
            final ImageView do_more_btn = (ImageView)linearLayout.findViewById(R.id.do_more_btn);
            final int a = groupPosition;
            final int b = childPosition;
            // Writing the label-to-video-id pair on every bind is what lets local playback later
            // find a video id by its label; each commit writes to disk synchronously.
            String rowVideoId = childs.get(a).get(b).get("video_id");
            String rowVideoTitle = (a + 1) + "." + (b + 1) + " "
                    + childs.get(a).get(b).get("child");
            editor.putString(rowVideoTitle, rowVideoId);
             editor.commit();
             // The button appears only when allow_download is "1", with a background showing
             // whether the file is already on the card; otherwise it is hidden.
             if(allow_downloadType.equals("1")){
             File file = new File(Environment.getExternalStorageDirectory()
                + "/CCDownload", rowVideoId + ".mp4");

             if (file.exists()) {//已经下载
                 do_more_btn.setBackground(getResources().getDrawable(R.drawable.set_head_back15));
             } else {
                 do_more_btn.setBackground(getResources().getDrawable(R.drawable.set_head_back16));
                 }
             }else{
                 do_more_btn.setVisibility(View.GONE);
             }

             do_more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // An expired course shows the same purchase dialog as the row click, and no
                    // download or local play is offered.
                    if (courseTime.equals("1")) {
                        Dialog alertDialog = new AlertDialog.Builder(CourseBuiedInfo.this)
                                .setTitle("温馨提示")
                                .setMessage("课程已过期")
                                .setPositiveButton("去购买",
                                        new DialogInterface.OnClickListener() {
                                            // 确定按钮单击事件
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                if (TextUtils.isEmpty(courseduration)) {
                                                    Intent courseInfo = new Intent(context,
                                                            CourseWritenDetail.class);
                                                    courseInfo.putExtra("vid", vid);
                                                    startActivity(courseInfo);
                                                } else {
                                                    Intent courseInfo = new Intent(context,
                                                            CourseInfo.class);
                                                    courseInfo.putExtra("vid", vid);
                                                    startActivity(courseInfo);
                                                }
                                            }
                                        })
                                .setNegativeButton("下次再说",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {

                                            }
                                        }).create();// 创建
                        // 显示对话框
                        alertDialog.show();
                    } else {

                    // position1 is the item index and position2 the section index, the reverse of
                    // the order of a and b.
                    final int position1 = b;
                    final int position2 = a;
                    // These fields are shared with definitionHandler, which reads them only when the
                    // definition list arrives on another thread. They always describe the most
                    // recent tap, so a second tap before that reply changes what the first
                    // download is saved under.
                    isfree_type = childs.get(position2)
                            .get(position1).get("isfree");
                    videoId = childs.get(position2)
                            .get(position1).get("video_id");
                    videoTitle = (position2 + 1) + "." + (position1 + 1)
                            + " "
                            + childs.get(position2)
                                    .get(position1).get("child");
                    // Stored again for the tapped item, so the local-play button below can read
                    // the video id by label.
                    editor.putString(videoTitle, videoId);
                    editor.commit();
                    // 判断文件是否存在（已下载）
                    final File file = new File(Environment
                            .getExternalStorageDirectory() + "/CCDownload",
                            videoId + ".mp4");
                    // For a file already on the card the dialog offers local play or deletion; no
                    // new download is started.
                    if (file.exists()) { // 已经下载
                        dialog = new AlertDialog.Builder(
                                CourseBuiedInfo.this);
                        dialog.setTitle("提示");
                        dialog.setMessage("请选择要执行的操作");
                        dialog.setPositiveButton("本地播放",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Intent intent = new Intent(
                                                context,
                                                LocalMediaPlayActivity.class);
                                        String video_filename = preferences
                                                .getString(
                                                        videoTitle,
                                                        "");
                                        intent.putExtra(
                                                "videoTitle",
                                                videoTitle);
                                        intent.putExtra(
                                                "videoId",
                                                video_filename);
                                        intent.putExtra(
                                                "isLocalPlay",
                                                true);
                                        startActivity(intent);
                                    }
                                });
                        dialog.setNegativeButton(
                                "文件删除",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        try {
                                            // The download record is removed and saved before the
                                            // file is deleted, and the button is reset to the
                                            // not-downloaded background even if the delete returns
                                            // false.
                                            DataSet.removeDownloadInfo(videoId);
                                            DataSet.saveData();
                                            Log.i("FileManagement",
                                                    "即将删除: "
                                                            + file.getPath());
                                            file.delete();
                                            do_more_btn.setBackground(getResources().getDrawable(R.drawable.set_head_back16));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                });
                        dialog.create().show();
                    }

                    // The file is checked again rather than handled in an else; after the dialog
                    // above the file still exists, so this branch is skipped.
                    if (!file.exists()) {// 没下载
                        // Wifi-only download ("2") blocks the request before any record is read.
                        if(wifiType!=1 && wifi_download_yes.equals("2")){
                            Toast.makeText(getBaseContext(), "非wifi状态下不能下载，请先设置", Toast.LENGTH_SHORT).show();
                        return;
                        }
                        // Only unfinished records are collected, duplicates are removed, and then
                        // the ones with status 100 are counted; 100 is the status
                        // definitionHandler gives new records.
                        downloadingInfos = new ArrayList<DownloadInfo>();
                        List<DownloadInfo> downloadInfos = DataSet
                                .getDownloadInfos();
                        for (DownloadInfo downloadInfo : downloadInfos) {
                            if (downloadInfo.getStatus() != Downloader.FINISH) {
                                downloadingInfos.add(downloadInfo);
                            }
                        }
                        downloadingInfos = RemoveSame(downloadingInfos);
                        int downloadCount = 0;
                        for (int i = 0; i < downloadingInfos.size(); i++) {
                            if (downloadingInfos.get(i).getStatus() == 100
                                    ) {
                                downloadCount++;
                            }
                        }
                        // The limit applies only above five: with exactly five counted, a sixth is
                        // still queued; with six counted, the tap is refused.
                        if (downloadCount > 5
                                ) {
                            Toast.makeText(getBaseContext(), "手机累了，等下载完成后再添加哦",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                       // This section number is (section + 1) * 100 + (item + 1), so section index
                       // 1, item index 4 gives "205". It and the item's label ("2.5") are stored
                       // with the download record below.
                       xuhao = (position2 + 1) * 100 + (position1 + 1) + "";
                       // Label from jsonExpand, for example "2.5", copied into the new download
                       // record.
                       jie_data = childs.get(position2).get(position1).get("jie_data");

                        // The definition request runs on the pool; its answer comes back through
                        // onProcessDefinitionListener, which hands over to definitionHandler on the main
                        // thread.
                        executorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                // isfree_type and videoId are read when the task runs, not when it
                                // was submitted, so a later tap can change them first.
                                if (isfree_type.equals("1")) {
                                    // The downloader field is assigned on a pool thread and read
                                    // later by definitionHandler on the main thread.
                                    downloader = new Downloader(
                                            videoId,
                                            "FREE_USER_ID_PLACEHOLDER",
                                            "FREE_API_KEY_PLACEHOLDER");
                                } else {
                                    downloader = new Downloader(
                                            videoId,
                                            "PAID_USER_ID_PLACEHOLDER",
                                            "PAID_API_KEY_PLACEHOLDER");
                                }
                                downloader
                                        .setOnProcessDefinitionListener(onProcessDefinitionListener);
                                // The result arrives through onProcessDefinitionListener as either
                                // a definition map or an exception.
                                downloader.getDefinitionMap();
                            }
                        });
                    }
                }
                 }
            });
            // Rows use the same one-based "section.item" label as the click handlers.
            tv.setText((a + 1) + "." + (b + 1) + " " + text);
            TextView child_course_time = (TextView) linearLayout
                    .findViewById(R.id.child_course_time);
            child_course_time.setText("[" + duration + "]");
            return linearLayout;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            return childs.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {

            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View view, ViewGroup parent) {
            // A section header shows its server order value, then a dot and its title; the icon
            // follows the expanded state.
            String text = groups.get(groupPosition).get("group");
            String order = groups.get(groupPosition).get("order");
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
                    R.layout.version_buied_coursegroup, null);
            TextView textView = (TextView) relativeLayout
                    .findViewById(R.id.group_textView);
            textView.setText(order + ". " + text);
            final ImageView groupIcon = (ImageView) relativeLayout
                    .findViewById(R.id.groupIcon);
            if (isExpanded) {
                groupIcon.setBackgroundResource(R.drawable.bottom_01_02);
            } else {
                groupIcon.setBackgroundResource(R.drawable.bottom_01_01);
            }

            return relativeLayout;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private class DownloadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is used when the intent has no errorCode; a value that matches none of the three
            // codes below shows nothing.
            int errorCode = intent.getIntExtra("errorCode", -1);
            if (errorCode == ErrorCode.NETWORK_ERROR.Value()) {
                Toast.makeText(context, "网络异常，请点击下载列表重新连接",
                        Toast.LENGTH_SHORT).show();
            } else if (errorCode == ErrorCode.PROCESS_FAIL.Value()) {
                Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT).show();
            } else if (errorCode == ErrorCode.INVALID_REQUEST.Value()) {
                Toast.makeText(context, "下载失败，请检查帐户信息", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler definitionHandler = new Handler() {
        // Runs on the main thread because it was created there; the token in msg.obj decides which
        // branch runs.
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            if (message.equals(POPUP_DIALOG_MESSAGE)) {
                // Keys and names are copied into parallel arrays in the HashMap's iteration order,
                // which is not sorted.
                String[] definitionMapValues = new String[definitions.size()];
                definitionMapKeys = new int[definitions.size()];
                int i = 0;
                Set<Map.Entry<Integer, String>> set = definitions.entrySet();
                Iterator<Map.Entry<Integer, String>> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, String> entry = iterator.next();
                    definitionMapKeys[i] = entry.getKey().intValue();
                    definitionMapValues[i] = entry.getValue();
                    i++;
                }

                // Binds again with the same connection, so binder can be refreshed before the
                // check below.
                service = new Intent(context, DownloadService.class);
                getBaseContext().bindService(service, serviceConnection,
                        Context.BIND_AUTO_CREATE);// 绑定service
                // download_clear "1" takes the first key and any other value the second. With a
                // one-entry map, index 1 throws, the catch falls back to index 0, and the download
                // still proceeds.
                int key = definitionMapKeys[0];
                try {
                    if (download_clear.equals("1")) {
                        key = definitionMapKeys[0];
                    } else {
                        key = definitionMapKeys[1];
                    }
                } catch (Exception e) {
                    key = definitionMapKeys[0];
                    e.printStackTrace();
                }

                // An existing record for this video id stops here, after the bind but before any
                // file or record is created.
                if (DataSet.hasDownloadInfo(videoId)) {
                    Toast.makeText(context, "文件已存在", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                File file;
                // The temp file is named by video id; if it is null, nothing is queued.
                file = MediaUtil.createFileTmp(videoId);
                if (file == null) {
                    Toast.makeText(context, "创建文件失败", Toast.LENGTH_LONG).show();
                    return;
                }
                // With no bound or running service it is started with the video id, label and free
                // flag, and the label is also saved under the video id plus "title"; otherwise a
                // broadcast is sent to the running service.
                if (binder == null || binder.isStop()) {
                    Intent service = new Intent(context, DownloadService.class);
                    service.putExtra("title", videoId);
                    editor.putString(videoId + "title",
                            videoTitle);
                    editor.commit();// 存储
                    service.putExtra("video_title", videoTitle);
                    service.putExtra("isfreetype", isfree_type);
                    getBaseContext().startService(service);
                } else {
                    Intent intent = new Intent(
                            "demo.service.downloading");
                    getBaseContext().sendBroadcast(intent);
                }
                // The downloader from the pool task gets its file and definition here and is
                // stored by label in the shared map.
                downloader.setFile(file);
                downloader.setDownloadDefinition(key);
                downloaderHashMap.put(videoTitle, downloader);
                // The new record starts with status 100, the value the per-tap limit counts, and
                // the current time.
                DataSet.addDownloadInfo(new DownloadInfo(isfree_type,
                        jie_data,uid,xuhao,imageurl,course_title,videoId, videoId, 0, null,
                        100, new Date(), videoTitle, key));
                DataSet.saveData();
                Toast.makeText(context, "文件已加入下载队列", Toast.LENGTH_SHORT).show();
            }
            // A failed lookup shows only a toast; no record or file is created.
            if (message.equals(GET_DEFINITION_ERROR)) {
                Toast.makeText(context, "网络异常，请重试", Toast.LENGTH_LONG).show();
            }
            super.handleMessage(msg);
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            Log.i("service disconnected", name + "");
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the bound service returns a DownloadService.DownloadBinder.
            binder = (DownloadService.DownloadBinder) service;
        }
    };
    private OnProcessDefinitionListener onProcessDefinitionListener = new OnProcessDefinitionListener() {

        @Override
        public void onProcessDefinition(HashMap<Integer, String> definitionMap) {
            definitions = definitionMap;

            if (definitions != null) {
                Message msg = new Message();
                msg.obj = POPUP_DIALOG_MESSAGE;
                definitionHandler.sendMessage(msg);
            } else {
                Log.e("get definition error", "视频清晰度获取失败");
            }
        }

        // 获取视频清晰度失败

        @Override
        public void onProcessException(DreamwinException exception) {
            // Posts the error token so definitionHandler shows a retry toast on the main thread.
            Log.i("get definition exception", exception.getErrorCode().Value()
                    + " : " + videoId);
            Message msg = new Message();
            msg.obj = GET_DEFINITION_ERROR;
            definitionHandler.sendMessage(msg);
        }
    };
    /**
     * A single builder field is reused: each tap on a downloaded row makes a new builder and
     * assigns it here.
     */
    AlertDialog.Builder dialog;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 is handled, and it carries the reply string from CourseBuiedInfoTask;
            // other messages are ignored.
            switch (msg.what) {
                case 1:// 网络数据
                    String result = (String) msg.obj;
                    jsonExpand(result);
                    break;

            }
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home button enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is null only if onCreate did not reach its registration and the binding
        // of the download service; one unbind releases every bind made with serviceConnection.
        if (receiver != null) {
            getBaseContext().unregisterReceiver(receiver);
            getBaseContext().unbindService(serviceConnection);
        }
        // Lookups already submitted may still finish, but no new ones are accepted.
        executorService.shutdown();

        // Saves download records one last time, including any changes made on this screen.
        DataSet.saveData();
        super.onDestroy();
    }
}
