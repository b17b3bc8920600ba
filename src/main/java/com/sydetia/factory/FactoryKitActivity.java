/*
 * Shows a factory-test menu in which each text row launches one hardware or app test, and the
 * row's background turns green or red once the result is known. Each launch uses a request code,
 * and onActivityResult maps that code back to its row. For codes 8 to 16 the color comes straight
 * from the returned result code; for the rest the tester picks pass or fail in a dialog. A
 * checkbox adds or removes "diag" in the sys.usb.config function list and is re-read on every
 * resume. Leaving goes through finish(), which asks for confirmation unless mExitFlag is already
 * set; onDestroy resets the row colors to gray.
 */
package com.sydetia.factory;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class FactoryKitActivity extends Activity {
    /**
     * Each TextView field is one clickable test row. Its background color is the only record of
     * that test's result: gray until tested, then dark green or red.
     */
    private TextView deviceInfoTextView;
    private TextView gpsTextView;
    private TextView wifiTextView;
    private TextView btTextView;
    private TextView cameraTextView;
    private TextView recordTextView;
    private TextView phoneTextView;
    private TextView strongTextView;
    private TextView logsTextView;
    private TextView devToolsTextView;
    private TextView tpTextView;
    private TextView lcmTextView;
    private TextView keypadTextView;
    private TextView backlightTextView;
    private TextView vibratorTextView;
    private TextView flashlightTextView;
    private TextView fmTextView;
    private TextView earphoneTextView;
    private TextView psensorTextView;
    private TextView ledTextView;
    private TextView lightsensorTextView;
    private TextView gsTextView;
    /**
     * Mirrors whether "diag" is present in sys.usb.config; updateUsbDiagState syncs it and its
     * listener writes changes back.
     */
    private CheckBox usbDiagCheckBox;
    /**
     * When true, finish() closes the activity at once instead of asking first; it is set by the
     * quit dialog's yes button and by the strong test.
     */
    private boolean mExitFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.factory_main);

        // Model, hardware name and build display id, joined with slashes, so the build under test
        // is visible in the title.
        String title = Build.MODEL + "/" + Build.HARDWARE + "/" + Build.DISPLAY;
        setTitle(title);

        deviceInfoTextView = (TextView) findViewById(R.id.device_info);
        gpsTextView = (TextView) findViewById(R.id.gps_test);
        wifiTextView = (TextView) findViewById(R.id.wifi_test);
        btTextView = (TextView) findViewById(R.id.bluetooth_test);
        cameraTextView = (TextView) findViewById(R.id.camera_test);
        recordTextView = (TextView) findViewById(R.id.record_test);
        phoneTextView = (TextView) findViewById(R.id.phone_test);
        strongTextView = (TextView) findViewById(R.id.strong_test);
        logsTextView = (TextView) findViewById(R.id.report_logs);
        devToolsTextView = (TextView) findViewById(R.id.dev_tools);
        tpTextView = (TextView) findViewById(R.id.touch_panel);
        lcmTextView = (TextView) findViewById(R.id.lcm);
        keypadTextView = (TextView) findViewById(R.id.keypad_test);
        backlightTextView = (TextView) findViewById(R.id.backlight_test);
        vibratorTextView = (TextView) findViewById(R.id.vibrator_test);
        flashlightTextView = (TextView) findViewById(R.id.flashlight_test);
        fmTextView = (TextView) findViewById(R.id.fm_test);
        earphoneTextView = (TextView) findViewById(R.id.earphone_test);
        psensorTextView = (TextView) findViewById(R.id.psensor_test);
        ledTextView = (TextView) findViewById(R.id.led_test);
        lightsensorTextView = (TextView) findViewById(R.id.lightsensor_test);
        gsTextView = (TextView) findViewById(R.id.gsensor_test);
        usbDiagCheckBox = (CheckBox) findViewById(R.id.manage_usb_diag);
		
        // Must run after the findViewById calls, because updateTextViewRemove identifies a row by
        // comparing its argument with these fields.
        updateTextViewRemove(this, devToolsTextView);
        updateTextViewRemove(this, fmTextView);
        setClickListener();
        // Setting ctl.start asks init to start the named service, here ramlog_dump, each time this
        // activity is created.
        SystemProperties.set("ctl.start","ramlog_dump");
    }

    private void setClickListener() {
        // The strong test asks for confirmation, then hands work to StrongTestService through a
        // repeating alarm and closes this menu.
        strongTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                   AlertDialog  dialog = new AlertDialog.Builder(FactoryKitActivity.this).setMessage(
                                                            getResources().getString(R.string.strong_test))
                        .setTitle(android.R.string.dialog_alert_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, 
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent strongTestIntent = new Intent(FactoryKitActivity.this,StrongTestService.class);
                                    Display display = getWindowManager().getDefaultDisplay();
                                    // Passes the screen's shorter and longer sides, whatever the
                                    // orientation; a 720x1280 display sends 720 and 1280.
                                    strongTestIntent.putExtra("minScreenLength", Math.min(display.getHeight(), display.getWidth()));
                                    strongTestIntent.putExtra("maxScreenLength", Math.max(display.getHeight(), display.getWidth()));
                                    strongTestIntent.setAction(Intent.ACTION_MAIN);
                                    // FLAG_CANCEL_CURRENT cancels any existing matching
                                    // PendingIntent, so confirming again replaces the earlier
                                    // alarm instead of adding a second one.
                                    PendingIntent pi = PendingIntent.getService(FactoryKitActivity.this, 0, strongTestIntent, PendingIntent.FLAG_CANCEL_CURRENT );
                                    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                    // The first start comes 2 seconds after now and then repeats
                                    // every 10 seconds on the elapsed-time clock, waking the
                                    // device if it sleeps, until the alarm is cancelled.
                                    am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+2*1000, 10*1000, pi);
                                    // Set before finish() so the quit-confirmation dialog is
                                    // skipped.
                                    mExitFlag = true;
                                    finish();
                                }
                            }).setNegativeButton(R.string.cancel, null).create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                }
        });
        // Rows from here launch their test with startActivityForResult. Each request code must
        // match a case in onActivityResult, or the returned result is ignored.
        gpsTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The radio is switched on before the test app starts; it is not switched off
                // again when the test returns.
                enableGps(true);
                Intent intent = new Intent();
                intent.setClassName("com.sydetia.gpstest", "com.chartcross.gpstest.GPSTest");
                startActivityForResult(intent, 0);
            }
        });
        wifiTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enableWifi(true);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.sydetia.wifitest", "com.pinapps.amped.Start");
                startActivityForResult(intent, 1);
            }
        });
        btTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enableBluetooth(true);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.android.settings",
                    "com.android.settings.bluetooth.BluetoothSettings");
                    startActivityForResult(intent, 2);
            }
        });
        cameraTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.android.camera2",
                                   "com.android.camera.CameraActivity");
                                    startActivityForResult(intent, 3);
            }
        });
        recordTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.android.soundrecorder",
                                    "com.android.soundrecorder.SoundRecorder");
                startActivityForResult(intent, 4);
            }
        });
        phoneTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the dialer with the touch-dialer action under request code 5; the tester
                // judges the result in the pass/fail dialog.
                Intent intent = new Intent("com.android.phone.action.TOUCH_DIALER");
                intent.setClassName("com.android.dialer", "com.android.dialer.DialtactsActivity");
                startActivityForResult(intent, 5);
            }
        });
        logsTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                  // Turns the persist.sys.qlogd property on if it is 0 or unset, before the log
                  // tool opens. The log tool uses startActivity, so this row is never colored.
                  if(SystemProperties.getInt("persist.sys.qlogd", 0)==0){
                      SystemProperties.set("persist.sys.qlogd","1");
                  }

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.qualcomm.logkit", "com.qualcomm.logkit.framework.Logkit");
                startActivity(intent);
            }
        });
        // Opens a screen in this same package with plain startActivity, so no result is recorded
        // for this row.
        deviceInfoTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.sydetia.factory", "com.sydetia.factory.DeviceInfo");
                startActivity(intent);
            }
        });
        // This row is hidden in onCreate when the development package is not installed, so the
        // launch below runs only when the package exists.
        devToolsTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.android.development",
                    "com.android.development.Development");
                startActivity(intent);
            }
        });
        tpTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.sydetia.factory", "com.sydetia.factory.TouchPanelEdge.TouchPanelEdge");
                startActivityForResult(intent, 6);
            }
        });
        lcmTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.sydetia.factory", "com.sydetia.factory.LCM.LCM");
                startActivityForResult(intent, 7);
            }
        });
        keypadTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.sydetia.factory", "com.sydetia.factory.TouchPanelKeypad.TouchPanelKeypad");
                startActivityForResult(intent, 8);
            }
        });
        backlightTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.sydetia.factory", "com.sydetia.factory.BackLight.BackLight");
                startActivityForResult(intent, 9);
            }
        });
        vibratorTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.sydetia.factory", "com.sydetia.factory.Vibrate.Vibrate");
                startActivityForResult(intent, 10);
            }
        });
        flashlightTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.sydetia.factory", "com.sydetia.factory.FlashLight.FlashLight");
                startActivityForResult(intent, 11);
            }
        });
        // FM uses request code 17, outside the 0 to 16 run the other rows follow, and gets the
        // pass/fail dialog in onActivityResult.
        fmTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.quicinc.fmradio", "com.quicinc.fmradio.FMRadio");
                startActivityForResult(intent, 17);
            }
        });
        earphoneTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.sydetia.factory", "com.sydetia.factory.Earphone.Earphone");
                startActivityForResult(intent, 12);
            }
        });
        psensorTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.sydetia.factory", "com.sydetia.factory.PSensor.PSensor");
                startActivityForResult(intent, 13);
            }
        });
        ledTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.sydetia.factory", "com.sydetia.factory.TriColorLed.TriColorLed");
                startActivityForResult(intent, 14);
            }
        });
        lightsensorTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.sydetia.factory", "com.sydetia.factory.LightSensor.LightSensor");
                startActivityForResult(intent, 15);
            }
        });
        gsTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.sydetia.factory", "com.sydetia.factory.GSensor.GSensor");
                startActivityForResult(intent, 16);
            }
        });
		
		// The current function list is read fresh on every toggle, and "diag" is added or removed.
		// For example, checking the box on "mtp,adb" sends "mtp,diag,adb", and unchecking it sends
		// "mtp,adb" back.
		usbDiagCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// An unset property gives an empty list, which addFunction and removeFunction then
				// work on.
				String functions = SystemProperties.get("sys.usb.config", "");
				if (isChecked) {
					functions = addFunction(functions, "diag");
				} else {
					functions = removeFunction(functions, "diag");
				}
				UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
				Log.d("FactoryKitActivity", "setCurrentFunction functions=" + functions);
				mUsbManager.setCurrentFunction(functions, false);
			}
		});
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the USB state each time the screen returns, since it may have changed
		// elsewhere. setChecked fires the listener above only when the checked state actually
		// changes.
		updateUsbDiagState();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

    /**
     * Adjusts a row whose target package may be missing, found by getPackageInfo throwing
     * NameNotFoundException. A missing development package hides the row's parent view entirely. A
     * missing FM package blanks the row and disables it and its parent, leaving its space in the
     * layout. Any other view passed in is left as is.
     */
    private void updateTextViewRemove(Context context, TextView textview) {
        Intent intent = new Intent();
        PackageManager pm = context.getPackageManager();
        if(textview == devToolsTextView){
            intent.setClassName("com.android.development", "com.android.development.Development");
            try {
                pm.getPackageInfo("com.android.development", 0);
            } catch (PackageManager.NameNotFoundException e) {
                // The parent is cast to View, so each of these rows must sit directly inside a
                // View container in the layout.
                ViewParent vp = textview.getParent();
                ((View) vp).setVisibility(View.GONE);
            }
        }
        if(textview == fmTextView){
            intent.setClassName("com.quicinc.fmradio", "com.quicinc.fmradio.FMRadio");
            try {
                pm.getPackageInfo("com.quicinc.fmradio", 0);
            } catch (PackageManager.NameNotFoundException e) {
               ViewParent vp = textview.getParent();
                textview.setText("");
                textview.setEnabled(false);
                ((View) vp).setEnabled(false);
            }
        }
    }

    /**
     * Picks the row that matches the request code. Codes 8 to 16 record RESULT_OK as pass and
     * anything else as fail, which includes backing out of the test. Codes 0 to 7 and 17 fall
     * through to a dialog where the tester decides. Unknown codes leave every row unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TextView tv = null;
        switch (requestCode) {
        case 0:
            tv = gpsTextView ;
            break;
        case 1:
            tv = wifiTextView;
            break;
        case 2:
            tv = btTextView;
            break;
        case 3:
        	tv = cameraTextView; 
        	break;
        case 4:
            tv = recordTextView;
            break;
        case 5:
            tv = phoneTextView;
            break;
        case 6:
            tv = tpTextView;
            break;
        case 7:
            tv = lcmTextView;
            break;
        case 8:
            tv = keypadTextView;
            saveTestResult(tv, resultCode == Activity.RESULT_OK);
            return;
        case 9:
            tv = backlightTextView;
            saveTestResult(tv, resultCode == Activity.RESULT_OK);
            return;
        case 10:
            tv = vibratorTextView;
            saveTestResult(tv, resultCode == Activity.RESULT_OK);
            return;
        case 11:
            tv = flashlightTextView;
            saveTestResult(tv, resultCode == Activity.RESULT_OK);
            return;
        case 12:
            tv = earphoneTextView;
            saveTestResult(tv, resultCode == Activity.RESULT_OK);
            return;
        case 13:
            tv = psensorTextView;
            saveTestResult(tv, resultCode == Activity.RESULT_OK);
            return;
        case 14:
            tv = ledTextView;
            saveTestResult(tv, resultCode == Activity.RESULT_OK);
            return;
        case 15:
            tv = lightsensorTextView;
            saveTestResult(tv, resultCode == Activity.RESULT_OK);
            return;
        case 16:
            tv = gsTextView;
            saveTestResult(tv, resultCode == Activity.RESULT_OK);
            return;
        case 17:
            tv = fmTextView;
            break;
        default: 
            return;
        }

        // Copied into a final local so the anonymous dialog listeners below can capture it.
        final TextView view = tv;
        AlertDialog dialog = new AlertDialog.Builder(this)
              .setTitle(R.string.lcm_confirm)
              .setPositiveButton(R.string.pass, new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialoginterface, int i) {
                      saveTestResult(view, true);
                  }
              }).setNegativeButton(R.string.fail, new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialoginterface, int i) {
                      saveTestResult(view, false);
                  }
              }).create();
              // Touching outside the dialog does not dismiss it. The back key can still cancel it,
              // in which case no result is saved and the row keeps its current color.
              dialog.setCanceledOnTouchOutside(false);
              dialog.show();
     }


    /**
     * Records a result only as the row's background: dark green for pass, red for fail.
     */
    private void saveTestResult(TextView view, boolean resultFlag) {
        if(resultFlag)
            view.setBackgroundResource(R.color.dark_green);
        else 
            view.setBackgroundResource(R.color.red);
    }
    private void enableBluetooth(boolean enable) {
        // getDefaultAdapter returns null on devices without Bluetooth, in which case nothing is
        // done.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (enable) {
                mBluetoothAdapter.enable();
            } else {
                mBluetoothAdapter.disable();
            }
        }
    }

    private void enableWifi(boolean enable) {
        WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager != null) {
            // Only switches the radio state; no check is made that Wi-Fi actually came on before
            // the test app opens.
            mWifiManager.setWifiEnabled(enable);
        }
    }

    private void enableGps(boolean enable ) {
        try{
            // A failure to change the provider setting, for example when the app lacks permission,
            // is only logged. The GPS test app is still launched by the caller.
            Settings.Secure.setLocationProviderEnabled(getContentResolver(),
                "gps", enable);
        }catch(Exception e){
            Log.e("FactoryKitActivity", "enableGps open error", e);
        }
    }    
    /**
     * Back goes through finish() so that it asks too: newer frameworks move a task's root
     * activity to the back instead of finishing it.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The first call shows a yes/no dialog and returns without finishing. Yes sets mExitFlag and
     * calls finish() again, which then reaches super.finish(); no just closes the dialog. Every
     * exit path in this class, including back, runs through here.
     */
    public void finish() {
        if (!mExitFlag) {
            new AlertDialog.Builder(this).setTitle(
                        getString(R.string.control_center_quit_confirm))
                .setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            mExitFlag = true;
                            finish();
                        }
                    })
                .setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                        }
                    }).show();

        } else {
            super.finish();
        }
    }
      @Override
    protected void onDestroy() {
        // Resets the result colors before teardown; results are held only in view backgrounds and
        // are not saved anywhere.
        cleanResult();
          super.onDestroy();
      }

    /**
     * Resets every test row that can be colored. Device info, logs, dev tools and the strong test
     * are left alone because they never receive a result.
     */
    private void cleanResult() {
        gpsTextView.setBackgroundResource(R.color.gray);
        wifiTextView.setBackgroundResource(R.color.gray);
        btTextView.setBackgroundResource(R.color.gray);
        cameraTextView.setBackgroundResource(R.color.gray);
        recordTextView.setBackgroundResource(R.color.gray);
        phoneTextView.setBackgroundResource(R.color.gray);
        tpTextView.setBackgroundResource(R.color.gray);
        lcmTextView.setBackgroundResource(R.color.gray);
        keypadTextView.setBackgroundResource(R.color.gray);
        backlightTextView.setBackgroundResource(R.color.gray);
        vibratorTextView.setBackgroundResource(R.color.gray);
        flashlightTextView.setBackgroundResource(R.color.gray);
        fmTextView.setBackgroundResource(R.color.gray);
        earphoneTextView.setBackgroundResource(R.color.gray);
        psensorTextView.setBackgroundResource(R.color.gray);
        ledTextView.setBackgroundResource(R.color.gray);
        lightsensorTextView.setBackgroundResource(R.color.gray);
        gsTextView.setBackgroundResource(R.color.gray);
    }
	
	/**
	 * The null check guards the case where the layout lacks the checkbox, since findViewById would
	 * then have returned null.
	 */
	private void updateUsbDiagState() {
        if (usbDiagCheckBox != null) {
			String functions = SystemProperties.get("sys.usb.config", "");
            usbDiagCheckBox.setChecked(containsFunction(functions, "diag"));
        }
    }
	
	/**
	 * Adds the function only if containsFunction finds it missing. "diag" is placed right after
	 * "mtp" when the list contains "mtp,", so "mtp,adb" becomes "mtp,diag,adb". Otherwise the new
	 * function is put at the front: "adb" becomes "diag,adb".
	 */
	private static String addFunction(String functions, String function) {
        if (!containsFunction(functions, function)) {
			if ("diag".equals(function)) {
				int index = functions.indexOf("mtp,");
				if (index >= 0) {
					// String.replace changes every occurrence of "mtp,", not just the one found by
					// indexOf.
					functions = functions.replace("mtp,", "mtp,diag,");
					return functions;						
				}
			}
            functions = function + "," + functions;
        }
        return functions;
    }
	
	/**
	 * Splits the list on commas, marks every entry equal to the function with null, then rejoins
	 * the remaining entries with single commas. For example, "mtp,diag,adb" without "diag" becomes
	 * "mtp,adb". A list that does not contain the function comes back with its entries unchanged.
	 */
	private static String removeFunction(String functions, String function) {
        String[] split = functions.split(",");
        for (int i = 0; i < split.length; i++) {
            if (function.equals(split[i])) {
                // Nulling in place keeps the array indexes stable while scanning; the second loop
                // skips the nulls.
                split[i] = null;
            }
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < split.length; i++) {
            String s = split[i];
            if (s != null) {
                // A comma is added only between two kept entries, so removing the first or last
                // entry leaves no stray comma.
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(s);
            }
        }
        return builder.toString();
    }
	
	/**
	 * Matches whole comma-separated entries only, and only at the first place the text occurs. The
	 * match must sit at the start or right after a comma, and end at the list's end or right
	 * before a comma. In "mtp,diag,adb", "diag" is at index 4 with commas at 3 and 8, so it
	 * matches. In "mtp,mydiag", the character before is 'y', so it does not.
	 */
	private static boolean containsFunction(String functions, String function) {
        int index = functions.indexOf(function);
        if (index < 0) {
            return false;
        }
        if (index > 0 && functions.charAt(index - 1) != ',') {
            return false;
        }
        int charAfter = index + function.length();
        if (charAfter < functions.length() && functions.charAt(charAfter) != ',') {
            return false;
        }
        return true;
    }
}
