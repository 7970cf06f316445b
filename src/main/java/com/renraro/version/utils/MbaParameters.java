/*
 * Keeps keys and values in two parallel lists, so duplicates and insertion order both survive, and
 * encodes them as a form string for HttpRequest.
 */
package com.renraro.version.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of one backend request, in the order they were added.
 */
public class MbaParameters {

	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	/**
	 * A repeated key is kept, not replaced, and both pairs appear in the encoded string.
	 */
	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	/** The parameters as an UTF-8 form string: k1=v1&k2=v2. */
	public String encodeUrl() {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < keys.size(); i++) {
				if (i > 0) {
					sb.append('&');
				}
				// Both sides are URL-encoded, so a space becomes + and & becomes %26; a null value
				// encodes as empty, so key a with null gives a=.
				sb.append(URLEncoder.encode(keys.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(values.get(i) == null ? "" : values.get(i), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a standard charset on every Java platform, so this branch is not reached in
			// practice.
			throw new IllegalStateException(e);
		}
		// No parameters give an empty string.
		return sb.toString();
	}
}
