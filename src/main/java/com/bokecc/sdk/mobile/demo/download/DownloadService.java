/*
 * Runs a queue of downloads one at a time on the main thread. startNext picks the first record in
 * DataSet with status 100 that has a downloader, and the SDK's callbacks are posted to the
 * handler. The handler updates the record and broadcasts; on completion it saves, drops the map
 * entry and calls startNext again. The stop flag is true whenever no download runs: bound clients
 * read it through DownloadBinder, and onStartCommand uses it so repeated start requests never
 * begin a second download.
 */
package com.bokecc.sdk.mobile.demo.download;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bokecc.sdk.mobile.demo.model.DownloadInfo;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.bokecc.sdk.mobile.demo.util.MediaUtil;
import com.bokecc.sdk.mobile.download.DownloadListener;
import com.bokecc.sdk.mobile.download.Downloader;
import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.renraro.version.doxue.activity.CourseBuiedInfo;

/**
 * Runs the queued downloaders of CourseBuiedInfo.downloaderHashMap one after another (rebuilt from
 * the saved records when a queued one has none, as after a restart), keeps DataSet's
 * progress and status (100 queued, 400 finished) current and broadcasts "demo.service.downloading".
 */
public class DownloadService extends Service {
	private DownloadBinder binder = new DownloadBinder();
	/**
	 * True while idle; it starts true so the first start request begins the queue.
	 */
	private boolean stop = true;
	private Downloader downloader;
	private String title;// 视频id
	private String videoTitle;// 显示的标题, downloaderHashMap的key

	public class DownloadBinder extends Binder {
		public boolean isStop() {
			return stop;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start request during a running download is ignored. After a failure stop is true
		// again, so the next request retries the same record, whose downloader is still in the
		// map.
		if (stop) {
			startNext();
		}
		return START_NOT_STICKY;
	}

	// 开始下一个排队的下载, 没有了就停止
	private void startNext() {
		// Iterates a copy from DataSet, so the order of the saved list decides which queued
		// download goes first.
		for (DownloadInfo downloadInfo : DataSet.getDownloadInfos()) {
			Downloader next = CourseBuiedInfo.downloaderHashMap.get(downloadInfo.getVideo_title());
			if (downloadInfo.getStatus() == 100 && next == null) {// 重启后: 从保存的记录重建下载器
				CourseBuiedInfo.initDownloaderHashMap();
				next = CourseBuiedInfo.downloaderHashMap.get(downloadInfo.getVideo_title());
			}
			if (downloadInfo.getStatus() == 100 && next != null) {
				stop = false;
				downloader = next;
				title = downloadInfo.getTitle();
				videoTitle = downloadInfo.getVideo_title();
				downloader.setDownloadListener(downloadListener);
				downloader.start();
				return;
			}
		}
		// Reached when no record is queued, or none has a downloader even after rebuilding.
		stop = true;
		stopSelf();
	}

	/**
	 * Finds the record of the running download by the video id held in title. It returns null if
	 * the record was removed meanwhile, which the handler tolerates.
	 */
	private DownloadInfo getDownloadInfo() {
		for (DownloadInfo downloadInfo : DataSet.getDownloadInfos()) {
			if (downloadInfo.getTitle().equals(title)) {
				return downloadInfo;
			}
		}
		return null;
	}

	private void broadcast(int progress, DreamwinException exception) {
		Intent intent = new Intent("demo.service.downloading");
		intent.putExtra("title", title);
		intent.putExtra("progress", progress);
		if (exception != null) {
			intent.putExtra("errorCode", exception.getErrorCode().Value());
		}
		sendBroadcast(intent);
	}

	// 下载线程的回调, 交给主线程处理
	private DownloadListener downloadListener = new DownloadListener() {
		public void handleProcess(long start, long end, String videoId) {
			String progressText = String.format("%.1fM/%.1fM", start / 1048576.0, end / 1048576.0);
			// Percent is derived from bytes: start 52428800 of end 104857600 gives arg1 50 and the
			// text "50.0M/100.0M".
			handler.obtainMessage(0, (int) (start * 100 / end), 0, progressText).sendToTarget();
		}

		public void handleStatus(String videoId, int status) {
			handler.obtainMessage(1).sendToTarget();
		}

		public void handleException(DreamwinException exception) {
			handler.obtainMessage(2, exception).sendToTarget();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DownloadInfo downloadInfo = getDownloadInfo();
			switch (msg.what) {
			case 0:// 进度
				if (downloadInfo != null) {
					downloadInfo.setProgress(msg.arg1);
					downloadInfo.setProgressText((String) msg.obj);
				}
				broadcast(msg.arg1, null);
				break;
			case 1:// 下载完成
				// Moves the finished file to CCDownload/<video id>.mp4, the same path
				// LocalMediaPlayActivity builds from that id.
				downloader.getFile().renameTo(MediaUtil.createFile(title));
				if (downloadInfo != null) {
					downloadInfo.setProgress(100);
					downloadInfo.setStatus(Downloader.FINISH);
				}
				DataSet.saveData();
				CourseBuiedInfo.downloaderHashMap.remove(videoTitle);
				broadcast(100, null);
				startNext();
				break;
			case 2:// 下载失败, 停在这里, 再次启动服务时重试
				broadcast(downloadInfo == null ? 0 : downloadInfo.getProgress(), (DreamwinException) msg.obj);
				stop = true;
				stopSelf();
				break;
			}
		}
	};
}
