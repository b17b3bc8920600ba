package com.sydetia.factory.BackLight;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.sydetia.factory.R;
import com.sydetia.factory.Verdict;

/**
 * Backlight test: while the screen is in the foreground, the window brightness steps from low to
 * full every half second; the operator gives the verdict.
 */
public class BackLight extends Activity {
    private static final float[] LEVELS = {0.1f, 0.4f, 0.7f, 1.0f};
    private static final long STEP_TIME = 500;
    private final Handler mHandler = new Handler();
    private int mLevel = 0;

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = LEVELS[mLevel++ % LEVELS.length];
            getWindow().setAttributes(lp);
            mHandler.postDelayed(mRunnable, STEP_TIME);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Verdict.ask(this, R.string.backlight_confirm);
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacks(mRunnable);
        super.onPause();
    }

    @Override
    protected void onResume() {
        mHandler.postDelayed(mRunnable, 0);
        super.onResume();
    }
}
