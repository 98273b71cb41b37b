// Stand-in for the DownloadProgressBar library's view (com.panwrona.downloadprogressbar.library):
// a ring that, once playManualProgressAnimation has switched it to manual progress, fills
// clockwise with the progress set (0..100).
package com.panwrona.downloadprogressbar.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DownloadProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean manual;
	private int progress;

	public DownloadProgressBar(Context context) {
		super(context);
	}

	public DownloadProgressBar(Context context, AttributeSet attrs) {
		// The layout attributes go only to View, so colours and sizes stay fixed in onDraw; the
		// library reads its own styleable attributes for them.
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void playManualProgressAnimation() {
		manual = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		float stroke = size / 10;
		float r = size / 2 - stroke;
		RectF oval = new RectF(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawOval(oval, paint);
		if (manual) {
			paint.setColor(0xFF2E9BDA);
			canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
		}
	}
}
