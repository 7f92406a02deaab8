package com.taldetor.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.taldetor.android.net.HttpMultipartRequest;
import com.taldetor.android.net.RequestObserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Plain HTTP helpers: JSON GETs (blocking or answered on the main thread), image downloads and
 * a multipart upload.
 */
public class NetUtils {

	private static final int TIMEOUT = 10000;

	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * GETs the address and parses the body as a JSON object; null when the request or the
	 * parsing fails.
	 */
	public static JSONObject getToJson(String url) {
		try {
			return new JSONObject(new String(get(url), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Runs getToJson on a worker thread and tells the observer on the main thread.
	 */
	public static void getToJsonAsync(final String url, final RequestObserver observer) {
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				Exception error = null;
				try {
					json = new JSONObject(new String(get(url), "UTF-8"));
				} catch (Exception e) {
					error = e;
				}
				final JSONObject result = json;
				final Exception failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							observer.onSuccess(result);
						} else {
							observer.onError(result, failure);
						}
					}
				});
			}
		});
	}

	/**
	 * Downloads an image; null when it can't be had. With useCache an image once downloaded is
	 * kept and given again. The download itself never runs on the calling thread, so the main
	 * thread may call this (it waits for the answer).
	 */
	public static Drawable downloadImage(final String url, boolean useCache) {
		if (useCache) {
			synchronized (imageCache) {
				if (imageCache.containsKey(url)) {
					return imageCache.get(url);
				}
			}
		}
		Drawable drawable = null;
		try {
			Bitmap bitmap = executor.submit(() -> {
				byte[] data = get(url);
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}).get();
			if (bitmap != null) {
				drawable = new BitmapDrawable(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (useCache && drawable != null) {
			synchronized (imageCache) {
				imageCache.put(url, drawable);
			}
		}
		return drawable;
	}

	/**
	 * POSTs the stream as a multipart file ("file", named gift + fileType) to url + "?" + params
	 * and gives back the answer's body.
	 */
	public static String doUpload(InputStream in, String url, String params, String fileType)
			throws IOException {
		return HttpMultipartRequest.post(in, url + "?" + params, null, "file", "gift" + fileType,
				"application/octet-stream");
	}

	private static byte[] get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + " answered " + conn.getResponseCode());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body);
			return body.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
