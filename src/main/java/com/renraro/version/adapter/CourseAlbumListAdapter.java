/*
 * Appends pages of CourseAlbumBean rows to the inherited alObjects list and draws each row through
 * a cached ViewHolder, loading covers with the shared image loader and a fixed option set. clear
 * empties the list and redraws. setList redraws only when asked, so a caller that adds pages
 * without refresh must call notifyDataSetChanged itself. A tap on a row's top bar starts
 * LibaoIntroduce with the album id as "aid".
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renraro.version.bean.CourseAlbumBean;
import com.renraro.version.doxue.activity.LibaoIntroduce;
import com.renraro.version.doxue.activity.MyApplication;

import java.util.List;

/**
 * Course album rows (CourseAlbumBean); tapping a row opens LibaoIntroduce for that album.
 */
public class CourseAlbumListAdapter extends MyBaseAdapter {
	/**
	 * Holds only the holder of the row being drawn; each row keeps its own holder in its tag.
	 */
	private ViewHolder viewHolder;
	private DisplayImageOptions options;
	private Context context;
	private ImageLoader imageLoader;

	public CourseAlbumListAdapter(Context context) {
		this.context = context;
		imageLoader = MyApplication.getInstance().imageLoader;
		// Every failure path shows the default picture. RGB_565 and in-sample scaling cut bitmap
		// memory, and resetViewBeforeLoading clears a recycled view before its new cover arrives.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_image_default)
				.showImageForEmptyUri(R.drawable.list_image_default)
				.showImageOnFail(R.drawable.list_image_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.resetViewBeforeLoading(true)
				.build();
	}

	@Override
	public void setList(List<Object> list, boolean refresh) {
		// Rows are added, never replaced, and every object must be a CourseAlbumBean, because
		// getView casts it.
		alObjects.addAll(list);
		if (refresh) {
			notifyDataSetChanged();
		}
	}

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.version_interview_gotolist, parent, false);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image_view_list);
			viewHolder.intro = (TextView) convertView.findViewById(R.id.text_info_01);
			viewHolder.title = (TextView) convertView.findViewById(R.id.text_info_02);
			viewHolder.price = (TextView) convertView.findViewById(R.id.text_info_03);
			viewHolder.main_top_bar = (LinearLayout) convertView.findViewById(R.id.main_top_bar);
			// Stored as the tag, so a recycled row skips the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CourseAlbumBean album = (CourseAlbumBean) alObjects.get(position);
		// Set first, so a row without a cover never keeps a recycled row's picture.
		viewHolder.image.setImageResource(R.drawable.list_image_default);
		if (!TextUtils.isEmpty(album.getImgurl())) {
			imageLoader.displayImage(album.getImgurl(), viewHolder.image, options);
		}
		viewHolder.intro.setText(album.getAlbum_intro());
		viewHolder.title.setText(album.getAlbum_title());
		viewHolder.price.setText("￥ " + album.getPrice());
		// A new listener is set on each draw, capturing this row's album and replacing the one a
		// recycled view held for another album.
		viewHolder.main_top_bar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LibaoIntroduce.class);
				intent.putExtra("aid", album.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		public ImageView image;
		public TextView intro;
		public TextView title;
		public TextView price;
		public LinearLayout main_top_bar;
	}
}
