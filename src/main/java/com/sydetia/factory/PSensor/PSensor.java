/*
 * Passes the proximity sensor test when a reading falls below half of the reading just before it.
 * onCreate binds the views, registers a listener at the fastest rate through getService, then
 * clears the static readings to -1. Each event stores the reading, shows it, compares it with
 * pre_value and then makes it the new pre_value. fail and the cancel button set RESULT_CANCELED,
 * pass sets RESULT_OK, and both finish, which unregisters the listener.
 */
package com.sydetia.factory.PSensor;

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

public class PSensor extends Activity {
	private SensorManager mSensorManager = null;
	private Sensor mPSensor = null;
	private PSensorListener mPSensorListener;
	/**
	 * -1 marks "no reading yet"; the comparison is skipped while either value holds it.
	 */
	private static float value = -1;
	public static float pre_value = -1;
	TextView mTextView;
	String TAG = PSensor.class.getSimpleName();

	/**
	 * constructor
	 */
	public PSensor() {
		// nothing to do
	}

	/**
	 * Stops receiving data and finishes the activity.
	 */
	public void finish() {
		// When getService failed before mSensorManager was set, this call throws and the catch
		// lets super.finish still run.
		try {
			// stop receive data
			mSensorManager.unregisterListener(mPSensorListener, mPSensor);
		} catch (Exception e) {
		}
		super.finish();
	}

	/**
	 * 绑定控件，设置控件响应事件
	 */
	void bindView() {
		mTextView = (TextView) findViewById(R.id.psensor_result);
		Button cancelButton = (Button) findViewById(R.id.psensor_cancel);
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
			// Failing here returns at once; onCreate still resets the values and updates the view
			// afterwards.
			fail(getString(R.string.service_get_fail));
			return;
		}
		mPSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (mPSensor == null) {
			fail(getString(R.string.sensor_get_fail));
			return;
		}
		mPSensorListener = new PSensorListener(this);
		// A false result means the listener is not registered, and the test fails.
		boolean suc = mSensorManager.registerListener(mPSensorListener, mPSensor,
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
		this.setContentView(R.layout.psensor);
		bindView();
		getService();
		// The screen shows -1 until the first reading arrives. pre_value is reset too, so the first
		// reading is not compared with one kept from an earlier run.
		value = -1;
		pre_value = -1;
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
		// All three are checked because getService can stop before setting the listener or the
		// sensor.
		if (mSensorManager != null && mPSensorListener != null && mPSensor != null) {
			mSensorManager.unregisterListener(mPSensorListener, mPSensor);
		}
	}

	/**
	 * Listener
	 */
	public class PSensorListener implements SensorEventListener {

		public PSensorListener(Context context) {
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			// Locks on the listener itself, so the read, compare and store of pre_value happen
			// together for each event.
			synchronized (this) {
				if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
					value = event.values[0];
					logd(event.values.length + ":" + event.values[0] + " " + event.values[0] + " "
							+ event.values[0] + " ");
					// The reading is shown before the check, so the screen holds the last value
					// even on the event that passes.
					updateView(value);
					// pass once the distance drops below half of the previous reading
	                if(value !=-1 && pre_value !=-1 && value < pre_value/2)
	                	pass(); 
	                // pre_value is updated on every event, so each reading is compared only with
	                // the one directly before it. Example: 5 then 3 does not pass (3 is not below
	                // 2.5), but 3 then 1 passes (1 < 1.5).
	                pre_value = value;  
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
		// Unlike loge, this logs even a null value, which prints as "null".
		Thread mThread = Thread.currentThread();
		StackTraceElement[] mStackTrace = mThread.getStackTrace();
		String mMethodName = mStackTrace[3].getMethodName();
		value = "[" + mMethodName + "] " + value;
		Log.d(TAG, "" + value);
	}
}
