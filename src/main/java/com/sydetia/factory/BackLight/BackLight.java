package com.sydetia.factory.BackLight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.sydetia.factory.R;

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
        showDialog();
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

    private void showDialog() {
        AlertDialog dialog = new AlertDialog.Builder(BackLight.this)
        .setTitle(R.string.backlight_confirm)
        .setPositiveButton(R.string.pass, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_OK);
                    finish();
                }
            })
        .setNegativeButton(R.string.fail, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            })
        .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
