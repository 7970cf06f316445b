/*
 * Feeds a Gallery a banner list that looks endless. getCount reports Integer.MAX_VALUE whenever
 * there is a banner, and every position is folded onto a real banner by position % size.
 * setImgList swaps the list and moves the gallery to a multiple of the size, which is far from
 * both ends and maps to banner 0.
 */
package com.renraro.version.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.example.doxue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renraro.version.bean.Advertisement;
import com.renraro.version.doxue.activity.MyApplication;

import java.util.List;

/**
 * Banner images (Advertisement) of the course school gallery, repeated without end so the gallery
 * can be swiped both ways; a position maps to banner position % count.
 */
@SuppressWarnings("deprecation")
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private List<Advertisement> imgList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ImageAdapter(Context context, List<Advertisement> imgList) {
		this.context = context;
		this.imgList = imgList;
		imageLoader = MyApplication.getInstance().imageLoader;
		// Uses the same default picture while loading, for an empty address and on failure, and
		// caches images in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_image_default)
				.showImageForEmptyUri(R.drawable.list_image_default)
				.showImageOnFail(R.drawable.list_image_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	/** Shows these banners, starting the gallery far from both ends on the first one. */
	public void setImgList(List<Advertisement> imgList, Gallery gallery) {
		this.imgList = imgList;
		// For 3 banners this selects 3000, and 3000 % 3 = 0, the first banner, with 3000 positions
		// to its left to swipe through.
		gallery.setSelection(imgList.size() * 1000);
	}

	@Override
	public int getCount() {
		// An empty list reports 0, so the gallery never asks for a position, which would divide by
		// zero in the modulo below.
		return imgList.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// E.g. with 3 banners, position 3001 gives 3001 % 3 = 1, the second banner.
		return imgList.get(position % imgList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This adapter only ever hands back ImageViews, so the cast of a recycled view holds.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			// FIT_XY stretches the picture to fill the banner and ignores its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		String imageURL = imgList.get(position % imgList.size()).getBannerimg();
		// Reset first, so a recycled view never shows another banner while this one loads.
		imageView.setImageResource(R.drawable.list_image_default);
		if (!TextUtils.isEmpty(imageURL)) {
			imageLoader.displayImage(imageURL, imageView, options);
		}
		return imageView;
	}
}
