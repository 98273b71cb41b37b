/*
 * Animates a map position marker by setting each of twelve drawables in turn as the
 * GraphicsLayer's renderer, one frame every 50 ms on the given Handler. start schedules the first
 * run, each run schedules the next, and stop removes any pending runs.
 */
package com.nordatia.hbj.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.nordatia.hbj.R;

/**
 * 默认位置动画
 */

public class AnPosition implements Runnable {
    private GraphicsLayer positionLayer;
    private Handler handler;
    private final long runTime = 50;
    private Resources rs;
    /**
     * Index of the next frame; after frame 11 it wraps back to 0, so the frames loop.
     */
    private int i;
    private int[] frames = new int[]{R.drawable.an_1, R.drawable.an_2, R.drawable.an_3, R.drawable.an_4, R.drawable.an_5, R.drawable.an_6, R.drawable.an_7,
            R.drawable.an_8, R.drawable.an_9, R.drawable.an_10, R.drawable.an_11, R.drawable.an_12};

    public AnPosition(Context context, GraphicsLayer layer, Handler handler) {
        this.positionLayer = layer;
        this.handler = handler;
        rs = context.getResources();
    }

    @Override
    public void run() {
        PictureMarkerSymbol symbol_position = new PictureMarkerSymbol(rs.getDrawable(frames[i]));
        positionLayer.setRenderer(new SimpleRenderer(symbol_position));
        i++;
        if (i >= frames.length) {
            i = 0;
        }
        // Reposting itself keeps the animation going until stop; calling start twice queues two
        // chains, and removeCallbacks in stop removes both.
        handler.postDelayed(this, runTime);
    }

    /**
     * 开始动画
     */
    public void start() {
        handler.postDelayed(this, runTime);
    }

    /**
     * 停止动画
     */
    public void stop() {
        handler.removeCallbacks(this);
    }


}
