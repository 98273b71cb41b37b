/*
 * Draws particle bursts on a full-window overlay. explode snapshots a view into a bitmap, samples
 * a 12 by 12 grid of its pixels into one Explosion, and starts that explosion's animator. Each
 * animator frame invalidates the overlay, and onDraw moves, fades and shrinks the particles of
 * every live explosion from its animated fraction. When an animator ends, its explosion is removed
 * from the list, so the list holds only bursts still running.
 */
package com.nordatia.compoment.explosion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.Random;

/**
 * 爆炸效果：盖在窗口内容之上的一层，explode(View) 把控件按其颜色碎成粒子四散淡出，控件本身随即隐藏。
 */
public class ExplosionField extends View {

	private static final int GRID = 12;
	private static final int N = GRID * GRID;
	private ArrayList<Explosion> explosions = new ArrayList<Explosion>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Random random = new Random();

	/** 一次爆炸的粒子：起点、速度、颜色，以及推动它们的动画。 */
	private class Explosion {
		float[] x = new float[N], y = new float[N], vx = new float[N], vy = new float[N];
		int[] color = new int[N];
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
	}

	public ExplosionField(Context context) {
		super(context);
	}

	/**
	 * Adds a new overlay that fills the activity's content root. Because it is added last, it
	 * draws above the existing content.
	 */
	public static ExplosionField attach2Window(Activity activity) {
		ViewGroup root = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
		ExplosionField field = new ExplosionField(activity);
		root.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return field;
	}

	public void explode(View view) {
		int w = view.getWidth(), h = view.getHeight();
		if (w > 0 && h > 0) {
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			int[] from = new int[2], to = new int[2];
			view.getLocationInWindow(from);
			// Both locations are in window coordinates, so from minus to turns the view's corner
			// into this overlay's coordinates.
			getLocationInWindow(to);
			// Speeds scale with the view's larger side. For a 200 by 100 view, speed is 300, vx
			// lies in -150..150 and vy in -210..90, so most particles start upward.
			float speed = Math.max(w, h) * 1.5f;
			final Explosion e = new Explosion();
			for (int i = 0; i < N; i++) {
				// Particle i maps to column i % 12 and row i / 12. For a 120 by 120 view, particle
				// 13 samples pixel (10, 10).
				int px = w * (i % GRID) / GRID, py = h * (i / GRID) / GRID;
				e.x[i] = from[0] - to[0] + px;
				e.y[i] = from[1] - to[1] + py;
				e.vx[i] = (random.nextFloat() - 0.5f) * speed;
				e.vy[i] = (random.nextFloat() - 0.7f) * speed;
				int c = bitmap.getPixel(px, py);
				// Fully transparent pixels would make invisible particles, so they get an opaque
				// gray instead.
				e.color[i] = c == 0 ? 0xff888888 : c;
			}
			bitmap.recycle();
			e.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					invalidate();
				}
			});
			e.animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					explosions.remove(e);
					invalidate();
				}
			});
			explosions.add(e);
			e.animator.start();
		}
		// The view is hidden with INVISIBLE even when it has no size and nothing explodes, so its
		// layout space is kept.
		view.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = 3 * getResources().getDisplayMetrics().density;
		for (Explosion e : explosions) {
			// f runs from 0 to 1 over the 1000 ms animator.
			float f = (Float) e.animator.getAnimatedValue();
			for (int i = 0; i < N; i++) {
				paint.setColor(e.color[i]);
				// setAlpha after setColor replaces the colour's alpha with the source alpha scaled
				// by 1 - f. At f = 0.5 an opaque particle has alpha 127.
				paint.setAlpha((int) ((e.color[i] >>> 24) * (1 - f)));
				// The 400 * f * f term adds a downward pull that grows quadratically, 100 px at f
				// = 0.5. Meanwhile the radius shrinks from 3 dp to 1.5 dp.
				canvas.drawCircle(e.x[i] + e.vx[i] * f, e.y[i] + e.vy[i] * f + 400 * f * f,
						radius * (1 - f / 2), paint);
			}
		}
	}
}
