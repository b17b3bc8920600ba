package com.sydetia.factory.TouchPanelEdge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch panel edge test: a full-screen view draws the track of every touch and keeps it drawn,
 * so a dead strip along an edge shows as a gap. Back returns; the menu asks for the verdict.
 */
public class TouchPanelEdge extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new TrackView(this));
    }

    static class TrackView extends View {
        final Path mTrack = new Path();
        private final Paint mPaint = new Paint();

        TrackView(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
            mPaint.setColor(Color.GREEN);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(6);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mTrack.moveTo(event.getX(), event.getY());
            } else {
                for (int i = 0; i < event.getHistorySize(); i++) {
                    mTrack.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                mTrack.lineTo(event.getX(), event.getY());
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(mTrack, mPaint);
        }
    }
}
