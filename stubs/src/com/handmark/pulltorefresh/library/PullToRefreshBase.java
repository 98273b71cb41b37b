// Stand-in for PullToRefreshBase of the Android-PullToRefresh library (com.handmark.pulltorefresh):
// a vertical layout of a loading header, the refreshable view and a loading footer. Pulling down
// at the top calls onPullDownToRefresh, pulling up at the end (Mode BOTH / PULL_FROM_END) calls
// onPullUpToRefresh; onRefreshComplete shows the finish label, then closes the header or footer.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The loading layouts of both ends, as getLoadingLayoutProxy hands them out. */
	public class LoadingLayoutProxy {
		public void setProgressDrawable(Drawable d) {
			header.progress.setIndeterminateDrawable(d);
			if (d.getConstantState() != null) {
				footer.progress.setIndeterminateDrawable(d.getConstantState().newDrawable());
			}
		}

		public void setFinishLable(CharSequence label) {
			finishLabel = label;
		}
	}

	static class LoadingLayout extends LinearLayout {
		final ProgressBar progress;
		final TextView text;

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			text = new TextView(context);
			text.setPadding(16, 0, 0, 0);
			addView(progress);
			addView(text);
			setVisibility(GONE);
		}

		void show(int height, boolean busy, CharSequence label) {
			getLayoutParams().height = height;
			progress.setVisibility(busy ? VISIBLE : GONE);
			text.setText(label);
			setVisibility(VISIBLE);
			requestLayout();
		}
	}

	private static final int RESET = 0, PULLING = 1, REFRESHING = 2;

	private final T refreshableView;
	private final LoadingLayout header, footer;
	private final LoadingLayoutProxy proxy = new LoadingLayoutProxy();
	private final int touchSlop, threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private CharSequence finishLabel;
	private int state = RESET;
	private boolean fromStart;
	private float startY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (50 * getResources().getDisplayMetrics().density);
		header = new LoadingLayout(context);
		footer = new LoadingLayout(context);
		refreshableView = createRefreshableView(context);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context);

	/** Children declared in a layout go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return proxy;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	/** Shows the header as refreshing without calling the listener: the caller loads itself. */
	public void demo() {
		state = REFRESHING;
		fromStart = true;
		header.show(threshold, true, "正在刷新…");
	}

	public void onRefreshComplete() {
		if (state != REFRESHING) {
			return;
		}
		final LoadingLayout l = fromStart ? header : footer;
		l.show(threshold, false, finishLabel);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				l.setVisibility(GONE);
				state = RESET;
			}
		}, 800);
	}

	private boolean checkPull(float dy) {
		if (state == RESET && dy > touchSlop && mode != Mode.PULL_FROM_END
				&& !refreshableView.canScrollVertically(-1)) {
			fromStart = true;
		} else if (state == RESET && dy < -touchSlop && mode != Mode.PULL_FROM_START
				&& !refreshableView.canScrollVertically(1)) {
			fromStart = false;
		} else {
			return false;
		}
		state = PULLING;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && state == RESET) {
			checkPull(ev.getY() - startY);
		}
		return state == PULLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			return true;
		}
		if (state != PULLING && !checkPull(ev.getY() - startY)) {
			return true;
		}
		int distance = (int) Math.abs(ev.getY() - startY) / 2;
		LoadingLayout l = fromStart ? header : footer;
		if (action == MotionEvent.ACTION_MOVE) {
			// These labels are fixed Chinese strings here, while the library takes its pull,
			// release and refreshing labels from string resources, so they follow the device
			// language there.
			l.show(distance, false, distance < threshold ? (fromStart ? "下拉刷新" : "上拉加载更多")
					: (fromStart ? "松开刷新" : "松开加载"));
		} else if (action == MotionEvent.ACTION_UP && distance >= threshold) {
			// Release triggers a refresh once half the drag reaches the fixed 50 dp threshold,
			// whereas the library compares the pull against the measured size of the header or
			// footer loading layout.
			state = REFRESHING;
			l.show(threshold, true, fromStart ? "正在刷新…" : "正在加载…");
			if (listener != null) {
				if (fromStart) {
					listener.onPullDownToRefresh(this);
				} else {
					listener.onPullUpToRefresh(this);
				}
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			l.setVisibility(GONE);
			state = RESET;
		}
		return true;
	}
}
