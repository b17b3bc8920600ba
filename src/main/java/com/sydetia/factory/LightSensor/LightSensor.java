/*
 * Passes the light sensor test once the lux reading has jumped by more than 20 three times, or
 * fails it on cancel or setup errors. onCreate binds the views, then getService registers a
 * listener at the fastest rate. The listener counts the jumps and calls pass, which sets RESULT_OK
 * and finishes. The cancel button and each failed setup step call fail, which logs, toasts, sets
 * RESULT_CANCELED and finishes. finish unregisters the listener and clears the static lux fields,
 * and onDestroy unregisters again if all three objects exist.
 */
package com.sydetia.factory.LightSensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sydetia.factory.R;

public class LightSensor extends Activity {

	private SensorManager mSensorManager = null;
	private Sensor mLightSensor = null;
	private LightSensorListener mLightSensorListener;
	/**
	 * These fields are static, so they outlive one activity instance; finish resets the two lux
	 * fields to 0 so the next run compares against 0.
	 */
	private static String value = "";
	private static String pre_value = "";
	private static float lux_value = 0;  
    private static float pre_lux_value = 0;  
    /**
     * Number of counted lux jumps needed before pass is called.
     */
    private final int MIN_COUNT = 3;  
	TextView mTextView;
	Button cancelButton;
	String TAG = LightSensor.class.getSimpleName();


	/**
	 * constructor
	 */
	public LightSensor() {
	}

	/**
	 * Stops receiving data and finishes the activity.
	 */
	public void finish() {
		// fail can reach here while mSensorManager is still null, for example when the sensor
		// service is missing; the call then throws, and the catch lets super.finish still run.
		try {
			//stop receive data
			mSensorManager.unregisterListener(mLightSensorListener, mLightSensor);
			lux_value = 0;
		    pre_lux_value = 0;
		} catch (Exception e) {
		}
		super.finish();
	}

	/**
	 * 绑定控件，设置控件响应事件
	 */
	void bindView() {
		mTextView = (TextView) findViewById(R.id.lightsensor_result);
		cancelButton = (Button) findViewById(R.id.lightsensor_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fail(null);
			}
		});
	}

	/**
	 * 获取服务，注册接收数据
	 */
	void getService() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager == null) {
			// Each failure returns early, but onCreate still goes on to updateView afterwards.
			fail(getString(R.string.service_get_fail));
			return;
		}
		mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		if (mLightSensor == null) {
			fail(getString(R.string.sensor_get_fail));
			return;
		}
		mLightSensorListener = new LightSensorListener(this);
		// A false result means the listener was not registered, which fails the test.
		boolean suc = mSensorManager.registerListener(mLightSensorListener, mLightSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
		if (!suc) {
			fail(getString(R.string.sensor_register_fail));
		}
	}

	/**
	 * Update display.
	 *
	 * @param value
	 */
	void updateView(Object value) {
		mTextView.setText(TAG + " : " + value);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lightsensor);
		bindView();
		getService();
		updateView(value);
	}

	/**
	 * Test fail
	 *
	 * @param value
	 *            : will log value
	 */
	void fail(Object value) {
		loge(value);
		toast(value);
		setResult(Activity.RESULT_CANCELED);
		finish();

	}

	/**
	 * Test pass
	 */
	void pass() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSensorManager != null && mLightSensorListener != null && mLightSensor != null) {
			mSensorManager.unregisterListener(mLightSensorListener, mLightSensor);
		}
	}

	/**
	 * Listener
	 */
	public class LightSensorListener implements SensorEventListener {

		/**
		 * Starts at 0 for each new listener, so only jumps seen in this run are counted.
		 */
		private int count = 0;
		public LightSensorListener(Context context) {
			
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			synchronized (this) {
				if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
					logd(event.values.length + ":" + event.values[0] + " " + event.values[0] + " "
							+ event.values[0] + " ");
					String value = "(" + event.values[0] + ")";
					// Example starting from pre_lux_value 0: a reading of 25 counts (25 > 20) and
					// becomes the new base, 30 is ignored, 3 counts (25 > 23), and 30 counts again
					// (30 > 23), reaching MIN_COUNT. A change of exactly 20 never counts.
					lux_value = event.values[0];
					// count a change only when the lux moves by more than 20 from the last counted value
					if (lux_value > pre_lux_value) {
						if (lux_value > pre_lux_value + 20) {
							count++;
							pre_lux_value = lux_value;
							updateView(value);
						}
					} else {
						if (pre_lux_value > lux_value + 20) {
							count++;
							pre_lux_value = lux_value;
							updateView(value);
						}
					}
					// pass is checked on every light event, not only on the ones that were
					// counted.
					if (count >= MIN_COUNT) {
						pass();
					}
				}
			}
		}

	}

	public void toast(Object object) {
		if (object != null) {
			// fail(null) from the cancel button therefore shows no toast.
			Toast.makeText(this, "" + object, Toast.LENGTH_LONG).show();
		}
	}

	private void loge(Object value) {
		if (value != null) {
			Thread mThread = Thread.currentThread();
			StackTraceElement[] mStackTrace = mThread.getStackTrace();
			String mMethodName = mStackTrace[3].getMethodName();
			// The method name at index 3 of the current stack trace is put in brackets before the
			// message.
			value = "[" + mMethodName + "] " + value;
			Log.e(TAG, "" + value);
		}
	}

	private void logd(Object value) {
		Thread mThread = Thread.currentThread();
		StackTraceElement[] mStackTrace = mThread.getStackTrace();
		String mMethodName = mStackTrace[3].getMethodName();
		value = "[" + mMethodName + "] " + value;
		Log.d(TAG, "" + value);
	}

}
