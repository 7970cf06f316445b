/*
 * Binds a caller-supplied list of CourseBuiedUtils to rows showing an image loaded through the
 * application's shared ImageLoader and two text fields. The list is held by reference, so the
 * caller changes its contents and then calls notifyDataSetChanged. Rows are recycled via a
 * ViewHolder in the view tag. A fade-in listener records displayed URIs in a static list shared by
 * instances of this class.
 */
package com.renraro.version.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.CourseBuiedUtils;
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

public class CourseBuiedAdapter extends BaseAdapter {
	private List<CourseBuiedUtils> list;
	private ViewHolder viewHolder;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;
	
	private  ImageLoader imageLoader; 
	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	public CourseBuiedAdapter(Context context, List<CourseBuiedUtils> list) {
		// Stored without copying, so getCount and getView always read the list's current contents.
		this.list = list;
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
	}

	@Override
	public int getCount() {
		// The count comes straight from the held list, which must be non-null before the adapter
		// is attached.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns null for every position, and getItemId returns 0; getView reads row data from
		// the list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Inflating with a null root drops the XML root's layout params; the list supplies
				// default ones when it adds the row.
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_course_buied_list, null);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.photo_view);
				viewHolder.length = (TextView) convertView.findViewById(R.id.view_name);
				// Same row layout as CourseAllBuiedAdapter01, binding only three of its views.
				viewHolder.title = (TextView) convertView.findViewById(R.id.have_zhangjie);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		try {
				String imageURL = list.get(position).getData01();
				viewHolder.image.setTag(imageURL);
				// The placeholder is set before loading so a recycled row does not show the
				// previous row's image, including when the URL is empty.
				viewHolder.image.setImageResource(R.drawable.photo_bg_circle);
				if (!TextUtils.isEmpty(imageURL)) {
					imageLoader.displayImage(imageURL, viewHolder.image, options, animateFirstListener);
				}
		} catch (Exception e) {
			e.printStackTrace();
			}
			// These texts are set outside the try, so an error here is not caught; getData02 fills
			// view_name and getData03 fills have_zhangjie.
			viewHolder.length.setText(list.get(position).getData02());
			viewHolder.title.setText(list.get(position).getData03());
			
		return convertView;
	}

	static class ViewHolder {
		public ImageView image;
		public TextView length;
		public TextView title;
	}
	
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
    	 
        @Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Fades an image in only the first time its URI completes; repeat loads show without
            // animation.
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
