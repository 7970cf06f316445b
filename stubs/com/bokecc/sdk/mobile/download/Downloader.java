// Stand-in for the video SDK, written from the app's calls (not the vendor's code); see the class comment.
package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.bokecc.sdk.mobile.exception.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the video SDK's downloader, written from its callers (CourseBuiedInfo and the app's
 * DownloadService). It asks the server at the system property video.sdk.server (default http://127.0.0.1)
 * for GET /sdk/definitions?videoid=V&userid=U and copies GET /sdk/video?videoid=V&definition=D into the file.
 */
public class Downloader {
	public static final int FINISH = 400;

	private File file;
	private String videoId;
	private String userId;
	private int definition = 10;
	private OnProcessDefinitionListener onProcessDefinitionListener;
	private DownloadListener downloadListener;

	public Downloader(String videoId, String userId, String apiKey) {
		this(null, videoId, userId, apiKey);
	}

	public Downloader(File file, String videoId, String userId, String apiKey) {
		this.file = file;
		this.videoId = videoId;
		this.userId = userId;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public void setDownloadDefinition(int definition) {
		this.definition = definition;
	}

	public void setOnProcessDefinitionListener(OnProcessDefinitionListener onProcessDefinitionListener) {
		this.onProcessDefinitionListener = onProcessDefinitionListener;
	}

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	/** Asks for the video's definitions in a background thread and hands them to the listener. */
	public void getDefinitionMap() {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = open("/sdk/definitions?videoid=" + URLEncoder.encode(videoId, "UTF-8")
							+ "&userid=" + URLEncoder.encode(userId, "UTF-8"));
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(conn.getInputStream(), body, 0);
					JSONArray array = new JSONObject(body.toString("UTF-8")).getJSONArray("definitions");
					HashMap<Integer, String> definitionMap = new HashMap<Integer, String>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						definitionMap.put(object.getInt("definition"), object.getString("name"));
					}
					onProcessDefinitionListener.onProcessDefinition(definitionMap);
				} catch (DreamwinException e) {
					onProcessDefinitionListener.onProcessException(e);
				} catch (IOException e) {
					onProcessDefinitionListener.onProcessException(new DreamwinException(ErrorCode.NETWORK_ERROR, e.toString()));
				} catch (JSONException e) {
					onProcessDefinitionListener.onProcessException(new DreamwinException(ErrorCode.PROCESS_FAIL, e.toString()));
				}
			}
		}.start();
	}

	/** Copies the video's bytes into the file in a background thread, reporting to the download listener. */
	public void start() {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = open("/sdk/video?videoid=" + URLEncoder.encode(videoId, "UTF-8")
							+ "&definition=" + definition);
					OutputStream out = new FileOutputStream(file);
					try {
						copy(conn.getInputStream(), out, conn.getContentLength());
					} finally {
						out.close();
					}
					downloadListener.handleStatus(videoId, FINISH);
				} catch (DreamwinException e) {
					downloadListener.handleException(e);
				} catch (IOException e) {
					downloadListener.handleException(new DreamwinException(ErrorCode.NETWORK_ERROR, e.toString()));
				}
			}
		}.start();
	}

	private HttpURLConnection open(String path) throws IOException, DreamwinException {
		HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("video.sdk.server", "http://127.0.0.1")
				+ path).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		int code = conn.getResponseCode();
		if (code == 404) {
			throw new DreamwinException(ErrorCode.INVALID_REQUEST, path + ": " + code);
		} else if (code != 200) {
			throw new DreamwinException(ErrorCode.PROCESS_FAIL, path + ": " + code);
		}
		return conn;
	}

	/** Copies in to out; with a length (a download), reports the bytes copied after each block. */
	private void copy(InputStream in, OutputStream out, long end) throws IOException {
		byte[] buf = new byte[64 * 1024];
		long start = 0;
		try {
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				start += n;
				if (end > 0) {
					downloadListener.handleProcess(start, end, videoId);
				}
			}
		} finally {
			in.close();
		}
	}
}
