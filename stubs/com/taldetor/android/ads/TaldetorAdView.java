/*
 * STAND-IN for the Taldetor ad service's banner view. It stays empty until TaldetorAdManager
 * prepares it, then draws a plain grey placeholder banner with the word "Ad".
 */
package com.taldetor.android.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class TaldetorAdView extends View {

	/** Which ad provider fills the view. */
	public enum AdProvilderPolicy {
		TALDETOR
	}

	private boolean showing = false;
	private final Paint paint = new Paint();

	public TaldetorAdView(Context context) {
		super(context);
	}

	void showPlaceholder() {
		showing = true;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = showing ? (int) (50 * getResources().getDisplayMetrics().density) : 0;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!showing) {
			return;
		}
		paint.setColor(Color.GRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(getHeight() / 2f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.7f, paint);
	}
}
