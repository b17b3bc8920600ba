package com.sydetia.factory;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

/**
 * Display stress test. The strong-test alarm starts this service every 10 s; each start fills a
 * full-screen overlay with the next colour. The overlay is added on the first start and is only
 * removed when the process ends, as nothing cancels the alarm.
 */
public class StrongTestService extends Service {
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK};
    private View mOverlay;
    private int mRound = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mOverlay == null) {
            mOverlay = new View(this);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    intent.getIntExtra("minScreenLength", WindowManager.LayoutParams.MATCH_PARENT),
                    intent.getIntExtra("maxScreenLength", WindowManager.LayoutParams.MATCH_PARENT),
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.OPAQUE);
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(mOverlay, lp);
        }
        mOverlay.setBackgroundColor(COLORS[mRound++ % COLORS.length]);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
