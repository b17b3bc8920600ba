/*
 * Runs a vibration check in which the vibrator repeats a pause-and-buzz pattern while the activity
 * is in the foreground, and onCreate asks for the verdict through Verdict.ask. onResume posts the
 * start and onPause removes it and cancels vibration, so the motor runs only while the activity is
 * visible.
 */
package com.sydetia.factory.Vibrate;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;

import com.sydetia.factory.R;
import com.sydetia.factory.Verdict;

public class Vibrate extends Activity {
  private Handler mHandler = new Handler();  
  private final long VIBRATOR_ON_TIME = 1000;
  private final long VIBRATOR_OFF_TIME = 500;
   String TAG = "Vibrate";
   Vibrator mVibrator = null;
   /**
    * The off time comes first. With repeat index 0 the vibrator waits 500 ms, buzzes 1000 ms and
    * loops until cancelled.
    */
   long[] pattern = {VIBRATOR_OFF_TIME, VIBRATOR_ON_TIME};
  @Override
  public void finish() {
      super.finish();
  }
  
  private Runnable mRunnable = new Runnable() {
      @Override
      public void run() {
          mHandler.removeCallbacks(mRunnable);
          mVibrator.vibrate(pattern, 0);
      }
  };
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.vibrate);
      mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
      showDialog();
  }
  @Override
  protected void onPause() {
      mHandler.removeCallbacks(mRunnable);
      mVibrator.cancel();
      super.onPause();
  }

  @Override
  protected void onResume() {
      mHandler.postDelayed(mRunnable, 0);
      super.onResume();
  }
  private void showDialog() {
    Verdict.ask(this, R.string.vibrate_confirm);
  }
}
