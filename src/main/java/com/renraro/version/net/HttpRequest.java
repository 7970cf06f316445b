/*
 * Opens one HTTP connection per call and sends the encoded parameters, either in the address or as
 * the body. It reads the whole answer, an error page included, into a string. Any I/O failure
 * becomes an MbaException that names the method and the address.
 */
package com.renraro.version.net;

import android.content.Context;

import com.renraro.version.exception.MbaException;
import com.renraro.version.utils.MbaParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to the backend: GET with the parameters in the query, POST with them as a form;
 * UTF-8 both ways; the answer's body comes back as text.
 */
public class HttpRequest {

	public static String openUrl(Context context, String url, String method, MbaParameters params)
			throws MbaException {
		String query = params == null ? "" : params.encodeUrl();
		HttpURLConnection conn = null;
		try {
			if ("GET".equals(method) && query.length() > 0) {
				// Joins the query with ? when the address has none, with nothing when it already
				// ends in ? or &, and with & otherwise; for example a/b?x=1 plus y=2 gives
				// a/b?x=1&y=2.
				url += (url.indexOf('?') < 0 ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&") + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				// The body is the same form string a GET would put in the address.
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			// For a status of 400 or more the body is on the error stream, so a server error page
			// is returned as text and not thrown.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// A null stream yields an empty string.
			for (int n; in != null && (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new MbaException(method + " " + url + " failed", e);
		} finally {
			// Runs on success and on failure alike, so no connection is left open.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
