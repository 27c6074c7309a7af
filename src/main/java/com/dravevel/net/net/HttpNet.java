/*
 * Blocking HTTP GET helper for the network threads: a fresh client per call, and the body decoded
 * as UTF-8 on status 200.
 */
package com.dravevel.net.net;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpNet {

	/**
	 * GET 请求：返回 200 应答的内容，否则为 null
	 */
	public static String getStringForGet(String url) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			// Any other status, or an IOException, yields null, which callers treat as failure.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
