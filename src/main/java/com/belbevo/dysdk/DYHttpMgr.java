/*
 * Runs HTTP GETs on a new thread per request and reports back through a Handler: the body is
 * stored on the handler before the success message is sent, so code handling that message reads it
 * with getRespData. Any failure, including a status other than 200, sends the failure message
 * instead and leaves the stored body unchanged.
 */
package com.belbevo.dysdk;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class DYHttpMgr {
	
	// 0 is left to the callers: AutoLoginDlg starts itself with message 0 on the same handler
	public static final int ON_RESP_SUCC = 1;
	public static final int ON_RESP_FAIL = 2;
	
	public static class DYHttpHandler extends Handler {
		
		/**
		 * Written by the worker thread before the success message is sent; volatile makes that
		 * write visible to the handler's thread.
		 */
		private volatile String mRespData = "";
		
		public String getRespData() {
			return mRespData;
		}
	}
	
	// GET url?params off the main thread, then ON_RESP_SUCC with the body, or ON_RESP_FAIL, on the handler
	public static void get(final String url, final HashMap<String, String> params, final DYHttpHandler handler) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					StringBuilder query = new StringBuilder();
					// Example: {a=1, b=x y} gives ?a=1&b=x+y; the map's iteration order decides
					// the pair order, and an empty map adds nothing to the URL.
					for (Map.Entry<String, String> entry : params.entrySet()) {
						query.append(query.length() == 0 ? "?" : "&")
							.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					try {
						if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
							throw new IOException("HTTP " + conn.getResponseCode());
						}
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0; ) {
							body.write(buf, 0, n);
						}
						handler.mRespData = body.toString("UTF-8");
					} finally {
						conn.disconnect();
					}
					handler.sendEmptyMessage(ON_RESP_SUCC);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ON_RESP_FAIL);
				}
			}
		}).start();
	}

}
