package com.taldetor.android.activity;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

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

	@Override
	public void run() {
		if (url.equals(imageView.getTag())) {
			imageView.setImageDrawable(drawable);
		}
	}
}
