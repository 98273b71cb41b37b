/*
 * An ImageView that, once set as a view's touch listener, moves itself to the touch point and
 * replays its background animation there. Every constructor casts the background to
 * AnimationDrawable, so the background must be one or the cast throws.
 */
package com.nordatia.hbj.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 爆炸动画
 */
public class ExplosionView extends ImageView implements View.OnTouchListener {
    private AnimationDrawable animationDrawable;

    public ExplosionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        animationDrawable = (AnimationDrawable) getBackground();
    }

    public ExplosionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animationDrawable = (AnimationDrawable) getBackground();
    }

    public ExplosionView(Context context) {
        super(context);
        animationDrawable = (AnimationDrawable) getBackground();
    }

    /**
     * The parent must give LinearLayout.LayoutParams. The view is offset 40 px up and left, so top
     * 60 and left 100 give margins of 20 and 60.
     */
    public void setLocation(int top, int left) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.leftMargin = left - 40;
        params.topMargin = top - 40;
        setLayoutParams(params);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Stopping first matters because AnimationDrawable.start has no effect while the animation
        // is running; after stop, start plays it again.
        setVisibility(INVISIBLE);// 先停止再设置位置，再启动
        animationDrawable.stop();
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // y is passed as top and x as left, and both are relative to the touched view.
        setLocation((int) y, (int) x);
        setVisibility(VISIBLE);
        animationDrawable.start();
        // Returning false leaves the touch unconsumed, so the touched view still handles it.
        return false;
    }


}
