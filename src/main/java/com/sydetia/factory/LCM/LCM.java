package com.sydetia.factory.LCM;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Display test: fills the whole screen with red, green, blue, white and black, one step further
 * on each touch; the touch after black finishes. The menu asks the operator for the verdict.
 */
public class LCM extends Activity {
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK};
    private int mStep = 0;
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = new View(this);
        mView.setBackgroundColor(COLORS[mStep]);
        setContentView(mView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (++mStep < COLORS.length) {
                mView.setBackgroundColor(COLORS[mStep]);
            } else {
                finish();
            }
        }
        return true;
    }
}
