package com.taldetor.android.activity;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.taldetor.android.util.NetUtils;

/**
 * Puts a downloaded icon into its row's image view; run on the UI thread. A view reused for
 * another row in the meantime (its tag changed) is left alone.
 */
public class OtherGamesListImageDisplayer implements Runnable {

	private ImageView imageView;
	private Drawable drawable;
	private String url;

	public OtherGamesListImageDisplayer(ImageView imageView, Drawable drawable, String url) {
		this.imageView = imageView;
		this.drawable = drawable;
		this.url = url;
	}

	/**
	 * Tags the view with the url, downloads the icon off the UI thread and, once it is there,
	 * hands its displayer to the callback.
	 */
	public static void download(final ImageView imageView, final String url,
			final OtherGamesListImageReceivedCallback callback) {
		imageView.setTag(url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = NetUtils.downloadImage(url, true);
				if (drawable != null) {
					callback.onImageReceived(new OtherGamesListImageDisplayer(imageView, drawable, url));
				}
			}
		}).start();
	}

	@Override
	public void run() {
		if (url.equals(imageView.getTag())) {
			imageView.setImageDrawable(drawable);
		}
	}
}
