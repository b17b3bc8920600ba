package com.sydetia.factory.GSensor;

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

/**
 * G-sensor test. It passes once the device has been tilted each way: x above TILT and below -TILT,
 * y above TILT and below -TILT (m/s²). The cancel button fails it.
 */
public class GSensor extends Activity {
	private static final float TILT = 5;
	private SensorManager mSensorManager = null;
	private Sensor mGSensor = null;
	private GSensorListener mGSensorListener;
	private boolean xUp, xDown, yUp, yDown;
	TextView mTextView;
	String TAG = GSensor.class.getSimpleName();

	/**
	 * Stops receiving data and finishes the activity.
	 */
	public void finish() {
		if (mSensorManager != null && mGSensorListener != null) {
			mSensorManager.unregisterListener(mGSensorListener, mGSensor);
		}
		super.finish();
	}

	void bindView() {
		mTextView = (TextView) findViewById(R.id.gsensor_result);
		Button cancelButton = (Button) findViewById(R.id.gsensor_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fail(null);
			}
		});
	}

	void getService() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager == null) {
			fail(getString(R.string.service_get_fail));
			return;
		}
		mGSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (mGSensor == null) {
			fail(getString(R.string.sensor_get_fail));
			return;
		}
		mGSensorListener = new GSensorListener();
		if (!mSensorManager.registerListener(mGSensorListener, mGSensor,
				SensorManager.SENSOR_DELAY_FASTEST)) {
			fail(getString(R.string.sensor_register_fail));
		}
	}

	void updateView(Object value) {
		mTextView.setText(TAG + " : " + value);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gsensor);
		bindView();
		getService();
	}

	/**
	 * Test fail
	 *
	 * @param value
	 *            : logged and toasted unless null
	 */
	void fail(Object value) {
		if (value != null) {
			Log.e(TAG, "" + value);
			Toast.makeText(this, "" + value, Toast.LENGTH_LONG).show();
		}
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	void pass() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	public class GSensorListener implements SensorEventListener {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float x = event.values[0];
				float y = event.values[1];
				updateView("(" + x + ", " + y + ", " + event.values[2] + ")");
				xUp |= x > TILT;
				xDown |= x < -TILT;
				yUp |= y > TILT;
				yDown |= y < -TILT;
				if (xUp && xDown && yUp && yDown) {
					pass();
				}
			}
		}
	}
}
