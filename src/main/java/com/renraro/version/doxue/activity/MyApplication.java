/*
 * Sets up, at process start, the shared image loader with memory and disk limits and a cache
 * directory for the Constants class. It also gives static access to the application object and the
 * current screen size in pixels.
 */
package com.renraro.version.doxue.activity;

import android.app.Application;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renraro.cuplmba.utils.Constants;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class MyApplication extends Application{
	/**
	 * Assigned at the end of onCreate, so getInstance returns null before that point.
	 */
	private static MyApplication instance;
	public ImageLoader imageLoader;
	public String uid="";
	@Override
	public void onCreate() {
		super.onCreate();
		/*
		 * 创建缓存的目录
		 */
		try {
			initImageLoader();
			Constants.init(getApplicationContext().getExternalCacheDir().getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		instance = this;
	}
	/**
	 * 功能：初始化ImageLoader组件
	 */
	private void initImageLoader(){
	    //创建图片缓存文件下载的目录
	    File picFile=StorageUtils.getOwnCacheDirectory(this,"cynanjingcache/imagecache");
		imageLoader=ImageLoader.getInstance();
		// Without this directory, the loader is built with no explicit disk cache. Otherwise
		// images are cached in the directory.
		if(null==picFile){
		    // Memory cache is 2 * 1024 * 1024 = 2,097,152 bytes, and the disk cache is 150 MB and
		    // 500 files. Loads run at NORM_PRIORITY - 2 = 3, newest request first. Each image is
		    // kept in memory at one size only.
		    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MyApplication.this)
            .memoryCache(new LruMemoryCache(2 * 1024 * 1024))   //可以通过自己的内存缓存实现
            .memoryCacheSize(2 * 1024 * 1024)  
            .diskCacheSize(150 * 1024 * 1024)
            .diskCacheFileCount(500)  //缓存的文件数量
            .discCacheFileNameGenerator(null)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .build();
		    imageLoader.init(config);
		}else{
		    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MyApplication.this)
            .memoryCache(new LruMemoryCache(2 * 1024 * 1024))   //可以通过自己的内存缓存实现
            .memoryCacheSize(2 * 1024 * 1024)  
            .diskCacheSize(150 * 1024 * 1024)
            .diskCacheFileCount(500)  //缓存的文件数量
            .diskCache(new UnlimitedDiscCache(picFile))
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .build();
		    imageLoader.init(config);
		}
		
	}
	public static  MyApplication getInstance(){
		return instance ;
	}
	public int getScreenWidth(){
		// The display metrics are read again on each call rather than stored.
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);   
		DisplayMetrics metric = new DisplayMetrics();   
		wm.getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels ;
	}
	public int getScreenHeight(){
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);   
		DisplayMetrics metric = new DisplayMetrics();   
		wm.getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels ;
	}
}
