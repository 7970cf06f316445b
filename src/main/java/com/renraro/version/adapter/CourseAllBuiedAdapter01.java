/*
 * Binds purchased-course entries, appended through setList, to list rows. Each row shows a cover
 * image fetched through the application's shared ImageLoader, a sections/hours summary with the
 * title, and a validity line computed from the course's expiry timestamp. Tapping a row reads the
 * stored uid, recomputes whether the course has expired, and opens one of two detail screens
 * depending on whether duration hours are present. Rows are recycled through a ViewHolder kept in
 * the view tag. The fade-in listener records shown URIs in a static list shared by every instance
 * of this class.
 */
package com.renraro.version.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.CourseBuiedUtils01;
import com.renraro.version.doxue.activity.CourseBuiedInfo;
import com.renraro.version.doxue.activity.CourseWritenDetail01;
import com.renraro.version.doxue.activity.MyApplication;
import com.renraro.cuplmba.utils.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 已经购买的课程列表
 */
public class CourseAllBuiedAdapter01 extends MyBaseAdapter {
	private List<CourseBuiedUtils01> list;
	private ViewHolder viewHolder;
	private LayoutInflater inflater = null;
	private DisplayImageOptions options;
	/**
	 * One listener instance serves every row; it fades an image in only the first time its URI
	 * finishes loading.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;
	private ImageLoader imageLoader;
	private SimpleDateFormat sdf;
	private SharedPreferences preferences;
	/**
	 * Static, so the record of already-faded URIs lasts across adapter instances; the synchronized
	 * wrapper synchronizes each contains and add call on its own.
	 */
	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	public CourseAllBuiedAdapter01(Context context ) {
		inflater = LayoutInflater.from(context);
		// One formatter serves both the current date and expiry dates; formatting both to
		// yyyy-MM-dd means times within the same day become the same string before compare_date
		// sees them.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		this.context=context;
		imageLoader = MyApplication.getInstance().imageLoader;
		options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.list_image_default) // 在ImageView加载过程中显示图片
                .showImageForEmptyUri(R.drawable.list_image_default) // image连接地址为空时
                .showImageOnFail(R.drawable.list_image_default) // image加载失败
                .cacheInMemory(true) // 加载图片时会在内存中加载缓存
                .cacheOnDisk(true) // 加载图片时会在磁盘中加载缓存
                .considerExifParams(true) // 图片方向  
                .bitmapConfig(Bitmap.Config.RGB_565) // bitmap类型  
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 图片缩放方式  
                .resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位  
                .build(); // 构建完成 
		// Private preferences file from which onClick reads the logged-in uid; an empty or absent
		// uid blocks navigation.
		preferences = context.getSharedPreferences(
				"DOUXUE", Context.MODE_PRIVATE);
	}

	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/**
	 * Appends to the existing items instead of replacing them. With refresh false the list is not
	 * refreshed, so the caller must call notifyDataSetChanged later. getView casts every item to
	 * CourseBuiedUtils01.
	 */
	@Override
	public void setList(List<Object> list, boolean refresh) {
		alObjects.addAll(list);
		if (refresh) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Removes all items and refreshes immediately, so the list shows no rows until setList adds
	 * more.
	 */
	public void clear() {
		alObjects.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return alObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return alObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items are cleared and appended again.
		return position;
	}

	@SuppressLint({ "SimpleDateFormat", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with the parent and false applies the parent's layout params without
			// attaching; the list attaches the row itself.
			convertView = inflater.inflate(
					R.layout.activity_course_buied_list, parent,false);
			viewHolder.data01 = (ImageView) convertView
					.findViewById(R.id.photo_view);
			viewHolder.data02 = (TextView) convertView
					.findViewById(R.id.view_name);
			viewHolder.data03 = (TextView) convertView
					.findViewById(R.id.have_view);
			viewHolder.data04 = (TextView) convertView
					.findViewById(R.id.have_zhangjie);
			convertView.setTag(viewHolder);
			// Looked up after setTag, which still works because the tag holds the same holder
			// object that is filled in here.
			viewHolder.comment_list=(RelativeLayout) convertView.findViewById(R.id.comment_list);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			// An item of another type, or any exception below, is caught at the end. The rest of
			// this row's bindings are then skipped, including the click listener; the catch blanks
			// the expiry line and removes the click a recycled view kept from its previous row.
			final CourseBuiedUtils01 indexEntity = (CourseBuiedUtils01) alObjects
					.get(position);
			
			String imageURL = indexEntity.getImgurl();
					viewHolder.data01.setTag(imageURL);
					// Reset to the placeholder first, so a recycled row never keeps its previous
					// image while loading or when the URL is empty.
					viewHolder.data01
							.setImageResource(R.drawable.photo_bg_circle);
					if (!TextUtils.isEmpty(imageURL)) {
						imageLoader.displayImage(imageURL, viewHolder.data01,
								options, animateFirstListener);
					}
			
			// A section count of "0" shows only the title in the first line and blanks the second;
			// otherwise jieNum "12" and hours "30" give "12节/30小时" with the title below. A null
			// count throws and lands in the catch.
			if(indexEntity.getJieNum().equals("0")){
				viewHolder.data02.setText(indexEntity.getVideo_title());
				viewHolder.data03.setText("");
			}else{
			viewHolder.data02.setText(indexEntity.getJieNum()+"节/"+indexEntity.getDuration_hours()+"小时");
			viewHolder.data03.setText(indexEntity.getVideo_title());
			}
			String currentTime=sdf.format(new Date());
			if(indexEntity.getExpire_type().equals("2")){
				String beginDate=indexEntity.getMy_expire_time();
				// Expiry is stored in seconds; multiplying by 1000 gives the milliseconds Date
				// expects, so "86400" becomes 86,400,000 ms, one day past the epoch, formatted in
				// the default time zone. A non-numeric value throws NumberFormatException, caught
				// below.
				long lcc_time = Long.valueOf(beginDate);
				String re_StrTime =  sdf.format(new Date(lcc_time * 1000));
				// A result of 1 shows "valid until" plus the date in the normal font colour; any
				// other result shows the expired text in red.
				if(Constants.compare_date(currentTime, re_StrTime)==1){
					viewHolder.data04.setText("有效期至"+re_StrTime);
					viewHolder.data04.setTextColor(context.getResources().getColor(R.color.font_font03_color));
				}else{
					viewHolder.data04.setText("课程已过期");
					viewHolder.data04.setTextColor(context.getResources().getColor(R.color.red_color));
				}
				
			}else if(indexEntity.getExpire_type().equals("1")){
				// Type "1" follows exactly the same steps as type "2".
				String beginDate=indexEntity.getMy_expire_time();
				long	lcc_time = Long.valueOf(beginDate);	
				String re_StrTime =  sdf.format(new Date(lcc_time * 1000));				  
				if(Constants.compare_date(currentTime, re_StrTime)==1){
					viewHolder.data04.setText("有效期至"+re_StrTime);
					viewHolder.data04.setTextColor(context.getResources().getColor(R.color.font_font03_color));
				}else{
					viewHolder.data04.setText("课程已过期");
					viewHolder.data04.setTextColor(context.getResources().getColor(R.color.red_color));
				}
			}else{
				// Any other expiry type gets an empty validity line, cleared so a recycled row
				// does not keep the previous row's text.
				viewHolder.data04.setText("");
			}
			// Set on every bind, so a recycled row's listener is replaced and captures this row's
			// indexEntity.
			viewHolder.comment_list.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("SimpleDateFormat")
				@Override
				public void onClick(View v) {
			
					// Runs at click time, so a login made after the list was drawn is seen;
					// exceptions thrown here fall outside getView's try and are not caught by it.
					String uid = preferences.getString("uid", "");
						if (TextUtils.isEmpty(uid)) {
				Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
						} else{
							// Recomputed rather than read from the row text, so the flag reflects
							// the date at the moment of the tap.
							String currentTime=sdf.format(new Date());
							// "1" marks the course as expired
							String courseTime="0";
							if(indexEntity.getExpire_type().equals("2")){
								String beginDate=indexEntity.getMy_expire_time();
								long lcc_time = Long.valueOf(beginDate);
								String re_StrTime =  sdf.format(new Date(lcc_time * 1000));
								if(Constants.compare_date(currentTime, re_StrTime)!=1){
								  courseTime="1";
								}
									}else if(indexEntity.getExpire_type().equals("1")){
												String beginDate=indexEntity.getMy_expire_time();
												long lcc_time = Long.valueOf(beginDate);	
												String re_StrTime =  sdf.format(new Date(lcc_time * 1000));
												if(Constants.compare_date(currentTime, re_StrTime)!=1){
													courseTime="1";
												}
									}
									
									// An empty duration opens CourseWritenDetail01 and any other
									// value opens CourseBuiedInfo; both receive the same three
									// extras.
									String time=indexEntity.getDuration_hours();
							if(TextUtils.isEmpty(time)){
							
							Intent intent = new Intent(context,
									CourseWritenDetail01.class);
							intent.putExtra("vid", indexEntity.getId());
							intent.putExtra("courseTime",courseTime);
							intent.putExtra("duration",time);					
							context.startActivity(intent);
							}else{						
							Intent intent = new Intent(context,
									CourseBuiedInfo.class);
							intent.putExtra("vid", indexEntity.getId());
							intent.putExtra("courseTime",courseTime);
							intent.putExtra("duration",time);
							context.startActivity(intent);
							
							}
						}
         	}});
			
		} catch (Exception e) {
			e.printStackTrace();
			viewHolder.data04.setText("");
			viewHolder.comment_list.setOnClickListener(null);
		}
	

		return convertView;
	}

	static class ViewHolder {
		public ImageView data01;
		public TextView data02;
		public TextView data03;
		public TextView data04;
		public RelativeLayout comment_list;
	}


	/**
	 * Fades only on the first completed load of each URI; later loads of that URI, from cache or
	 * into recycled rows, appear without animation.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
