/*
 * Downloads a URL's body as UTF-8 text, returning null and setting a shared static flag when the
 * status isn't 200 or I/O fails.
 */
package com.allador.update;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Fetches a text file over HTTP. failed tells whether the last fetch got no 200 answer.
 */
class RemoteFetcher {
	/**
	 * Static and shared by all callers; it is reset at the start of each fetch, so it reflects
	 * only the most recent call.
	 */
	static boolean failed;

	static String fetch(String url) {
		failed = false;
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(url));
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		failed = true;
		return null;
	}
}
