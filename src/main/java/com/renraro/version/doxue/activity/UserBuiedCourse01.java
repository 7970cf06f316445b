/*
 * Shows the bought-course list through TotiPotentListView, which calls back into this activity to
 * fetch a page and to deliver the result. On startup the first page saved under
 * buied_allcourse_list is parsed with XpathJson and shown at once. isRefresh is then set so that
 * the first list from the network replaces those cached rows rather than following them.
 * doInBackGround requests one page of ten rows, stores page 1 and returns its rows or null.
 * callBackListData adds non-null rows and clears isRefresh, and onHeadRefresh sets it again.
 */
package com.renraro.version.doxue.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.example.doxue.R;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.renraro.cuplmba.utils.CourseBuiedUtils;
import com.renraro.cuplmba.utils.CourseBuiedUtils01;
import com.renraro.questionbank.json.XpathJson;
import com.renraro.version.adapter.CourseAllBuiedAdapter01;
import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;
import com.renraro.zdgymba.listview.LoadMoreListView;
import com.renraro.zdgymba.listview.TotiPotentListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已购买课程
 */
public class UserBuiedCourse01 extends com.renraro.version.doxue.activity.BaseActivity implements TotiPotentListView.ICommViewListener, View.OnClickListener {
    public static UserBuiedCourse01 instance = null;
    private Context context;
    private ImageView goto_select_course;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private CourseAllBuiedAdapter01 adapter;
    private String uid, token, have_cache;
    private String uid_query;
    private boolean isRefresh = false;
    ArrayList<CourseBuiedUtils> CourseBuiedUtils_cache = new ArrayList<CourseBuiedUtils>();
    ArrayList<CourseBuiedUtils> CourseBuiedUtils = new ArrayList<CourseBuiedUtils>();
    ArrayList<CourseBuiedUtils> CourseBuiedUtils_add = new ArrayList<CourseBuiedUtils>();
    private int page = 1;
    ArrayList<String> video_id = new ArrayList<String>();
    ArrayList<String> vid = new ArrayList<String>();
    ArrayList<String> duration = new ArrayList<String>();
    ArrayList<String> looked_vid = new ArrayList<String>();
    ArrayList<String> looked_title = new ArrayList<String>();

    private TotiPotentListView loadDataView = null;
    private LoadMoreListView loadMoreListView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newversion_personal_course);
        instance = this;
        context = getBaseContext();
        preferences = getBaseContext().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
        editor = preferences.edit();
        uid = preferences.getString("uid", "");
        token = preferences.getString("token", "");
        have_cache = preferences.getString("buied_allcourse_list", "");
        initView();
    }
    private void initView() {
        loadDataView = (TotiPotentListView) this.findViewById(R.id.loaddataview);
        loadDataView.setCommViewListener(this);
        loadMoreListView = loadDataView.getLoadMoreListView();
        loadDataView.setListViewDriver(0);
        adapter = new CourseAllBuiedAdapter01(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setDivider(getResources().getDrawable(R.color.listview_devider));
        loadMoreListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_devider));
        // The list view's own loading starts here, before the cached rows are shown below.
        loadDataView.initData();

        try {
            if (!TextUtils.isEmpty(have_cache)) {
                XpathJson xpathJson = XpathJson.getInstance();
                List<CourseBuiedUtils01> infos = xpathJson.getCourseBuiedUtils01(have_cache);
                List<Object> list = new ArrayList<Object>();
                if (infos != null) {
                    for (CourseBuiedUtils01 info : infos) {
                        list.add(info);
                    }
                    loadDataView.getRequestDataAsyncTask().hidePullLoadMoreDataStatus();
                    isRefresh = true;
                    adapter.setList(list, true);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View arg0) {

    }

    public void goBack(View v) {
        finish();
    }


    /**
     * CurrentPage is chosen by the list view, and each request asks for 10 rows.
     */
    @Override
    public List<Object> doInBackGround(int CurrentPage) {

        String response = "";
        String url = "https://m.app.example/port/ucenter/get_myvideo_list_all";
        MbaParameters params = new MbaParameters();
        params.add("uid", uid);
        params.add("token", token + "");
        params.add("page", CurrentPage + "");
        params.add("pagesize", 10 + "");
        try {
            // On an MbaException, response stays empty, so nothing is cached and null is returned.
            response = HttpRequest.openUrl(this, url, "GET", params);
            // Only the data member is kept, so the cache holds that inner string rather than the
            // whole reply.
            response = new JSONObject(response).getString("data").toString();
        } catch (MbaException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            response = "";//不是课程列表的回复既不缓存也不解析
        }

        if (!TextUtils.isEmpty(response)) {
            // Only page 1 replaces the cache, which is what initView shows at the next start.
            if (CurrentPage == 1) {//刷新数据处理缓存
                editor.putString("buied_allcourse_list", response);
                editor.commit();
            }

            XpathJson xpathJson = XpathJson.getInstance();
            List<CourseBuiedUtils01> infos = xpathJson.getCourseBuiedUtils01(response);
            List<Object> list = new ArrayList<Object>();
            if (infos != null) {
                for (CourseBuiedUtils01 info : infos) {
                    list.add(info);
                }

                // Null is returned for an empty reply, a failed request, or when XpathJson yields
                // no list.
                return list;
            }
        }
        return null;
    }

    @Override
    public void callBackListData(List<Object> list) {
        // A null list leaves the adapter untouched, including any cached rows. isRefresh is still
        // cleared, so the next list is added without clearing them.
        if (list != null) {
            if (isRefresh) {
                adapter.clear();
            }
            adapter.setList(list, true);
        }
        isRefresh = false;
    }

    @Override
    public void onHeadRefresh() {
        // Marks the next delivered list as a replacement for the current rows.
        isRefresh = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle so it no longer refers to the finished activity.
        instance = null;
    }
}
