/*
 * Binds InterviewBean course entries, appended through setList, to rows showing a cover image, a
 * sections/duration line, the title and a price. Tapping a row's bar opens CourseInfo for that
 * course's id. Images come from the application's shared ImageLoader, with a default image while
 * loading, for an empty URI or on failure. Rows are recycled via a ViewHolder stored in the view
 * tag. A fade-in listener records shown URIs in a static list shared by instances of this class.
 */
package com.renraro.version.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.doxue.R;
import com.renraro.version.bean.InterviewBean;
import com.renraro.version.doxue.activity.CourseInfo;
import com.renraro.version.doxue.activity.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FirstPageAdapter extends MyBaseAdapter {
	private List<InterviewBean> list;
	/**
	 * Static and synchronized list of URIs already faded in, kept across adapter instances.
	 */
	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	private ViewHolder viewHolder;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;

	private ImageLoader imageLoader;

	public FirstPageAdapter(Context context) {
		this.context = context;

		imageLoader = MyApplication.getInstance().imageLoader;

		// Built once per adapter and passed to every displayImage call.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_image_default)
				// 在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.drawable.list_image_default)
				// image连接地址为空时
				.showImageOnFail(R.drawable.list_image_default)
				// image加载失败
				.cacheInMemory(true) // 加载图片时会在内存中加载缓存
				.cacheOnDisk(true) // 加载图片时会在磁盘中加载缓存
				.considerExifParams(true) // 图片方向
				.bitmapConfig(Bitmap.Config.RGB_565) // bitmap类型
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 图片缩放方式
				.resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位
				.build(); // 构建完成
	}

	@Override
	public void setList(List<Object> list, boolean refresh) {
		// Appends rather than replaces. With refresh false the caller must refresh the list itself.
		alObjects.addAll(list);
		if (refresh) {
			notifyDataSetChanged();

		}
	}
	 
	 public void clear() { 
		 
		 // Removes all items and refreshes immediately, so the list is empty until setList appends
		 // again.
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
		
		// The position doubles as the id.
		return position;
	}


	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null root drops the XML root's layout params; the list supplies
			// default ones when it adds the row.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.version_interview_gotolist, null);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.image_view_list);
			viewHolder.length = (TextView) convertView
					.findViewById(R.id.text_info_01);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.text_info_02);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.text_info_03);
			viewHolder.main_top_bar=(LinearLayout) convertView
					.findViewById(R.id.main_top_bar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The cast sits outside the try, so an item that is not an InterviewBean throws out of
		// getView.
		final InterviewBean indexEntity=(InterviewBean) alObjects.get(position);
		try {
			String imageURL = indexEntity.getImgurl();
			viewHolder.image.setTag(imageURL);
			// Reset to the default image first so a recycled row does not keep its previous image
			// while loading or when the URL is empty.
			viewHolder.image
					.setImageResource(R.drawable.list_image_default);
			if (!TextUtils.isEmpty(imageURL)) {
				imageLoader.displayImage(imageURL, viewHolder.image,
						options, animateFirstListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// For example, jieNum "8" and duration "20" give "8节/ 20"; the duration string is shown as
		// given.
		viewHolder.length.setText(indexEntity.getJieNum()+"节/ "+indexEntity.getDuration());
		viewHolder.title.setText(indexEntity.getVideo_title());
		// The price gets a yuan sign and a space in front: "99" shows as "￥ 99".
		viewHolder.price.setText("￥ "+indexEntity.getT_price());

		// Set again on each bind so a recycled bar opens the course of its current row, passed as
		// the "vid" extra.
		viewHolder.main_top_bar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String vid = indexEntity.getId();
				Intent info=new Intent(context,CourseInfo.class);
				info.putExtra("vid", vid);
				context.startActivity(info);
					}
		});
		
		
		return convertView;

	}

	static class ViewHolder {
		public ImageView image;
		public TextView length;
		public TextView title;
		public TextView price;
		public LinearLayout main_top_bar;

	}


	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The fade runs only on the first completed load of each URI.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
