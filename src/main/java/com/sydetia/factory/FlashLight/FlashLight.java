package com.sydetia.factory.FlashLight;

import android.app.Activity;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sydetia.factory.R;
import com.sydetia.factory.Verdict;

/**
 * Flashlight test: the torch of the first camera with a flash is on while the screen is in the
 * foreground; the operator gives the verdict. Without such a camera the test fails.
 */
public class FlashLight extends Activity {
    private static final String TAG = "FlashLight";
    private CameraManager mCameraManager;
    private String mCameraId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCameraManager = getSystemService(CameraManager.class);
        try {
            for (String id : mCameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(mCameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    mCameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "camera list error", e);
        }
        if (mCameraId == null) {
            Toast.makeText(this, R.string.flash_get_fail, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Verdict.ask(this, R.string.flashlight_confirm);
    }

    @Override
    protected void onPause() {
        setTorch(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        setTorch(true);
        super.onResume();
    }

    private void setTorch(boolean on) {
        if (mCameraId == null) {
            return;
        }
        try {
            mCameraManager.setTorchMode(mCameraId, on);
        } catch (CameraAccessException e) {
            Log.e(TAG, "torch error", e);
        }
    }
}
