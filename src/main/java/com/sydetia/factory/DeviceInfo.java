/*
 * Fills a preference screen, loaded from a layout resource, with facts about the device. The
 * model, hardware, build, baseband and modem device IDs are written once in onCreate. The Wi-Fi
 * and Bluetooth addresses, the serial number and two RF test results come from modem NV items. One
 * Handler task reads these items through a shared QcNvItems reader. The task runs shortly after
 * creation and again after each resume. The reader must exist before that task first runs.
 */
package com.sydetia.factory;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Config;
import android.util.Log;

import com.android.internal.telephony.uicc.IccUtils;
import com.qualcomm.qcnvitems.QcNvItems;

import java.io.IOException;

public class DeviceInfo extends PreferenceActivity {
	
	/**
	 * Assigned in onCreate and used by every NV read in the refresh task; it is null until then.
	 */
	QcNvItems qcNvitemReader;
	private final Handler mMyHandler = new Handler();
	/**
	 * Runs the five NV-backed updates in order on the Handler's thread, so each can set its
	 * summary directly; it is always posted with a delay, never called inline.
	 */
	private Runnable refreshRunnable = new Runnable() {
		  @Override public void run() {
		            setWifiStatus();
		            setBtStatus();
		            setDeviceSN();
		            setRfCalibration();
		            setRfVerification();
		  }

	};
	    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.device_info);
        
        setStringSummary("product_name", Build.MODEL);
        setStringSummary("hardware_version", Build.HARDWARE);
        setStringSummary("software_version", Build.DISPLAY);
        
        // Commas are stripped from the baseband property, and a missing property shows as
        // "unknown".
        setStringSummary("band_version", SystemProperties.get("gsm.version.baseband", "unknown").replaceAll(",", ""));
        Preference mDevicePreference = findPreference("imei_meid");
        String deviceID;
        
        // The title follows the first slot's phone type only, and both slots' IDs share one
        // summary on separate lines, e.g. "A\nB".
        if (MSimTelephonyManager.getDefault().isMultiSimEnabled()) {
        
        	MSimTelephonyManager msimTm = (MSimTelephonyManager) getSystemService("phone_msim");
            int phoneType1 = msimTm.getPhoneType(0);
            String title = phoneType1 == TelephonyManager.PHONE_TYPE_CDMA ? "MEID" : "IMEI";
            mDevicePreference.setTitle(title);
        	deviceID = msimTm.getDeviceId(0)+"\n"+msimTm.getDeviceId(1);
        } else {
            // A CDMA phone is titled MEID; any other phone type is titled IMEI.
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            int phoneType = tm.getPhoneType();
            String title = phoneType == TelephonyManager.PHONE_TYPE_CDMA ? "MEID" : "IMEI";
            mDevicePreference.setTitle(title);
            deviceID = tm.getDeviceId();
        }
       
        mDevicePreference.setSummary(deviceID);
        
         // Must be assigned before refreshRunnable runs; the posted delay below ensures that,
         // since queued messages cannot run until onCreate returns.
         qcNvitemReader = new QcNvItems(this);         
         // The outer post queues the delayed post behind pending messages, and the refresh itself
         // then fires about 100 ms later.
         mMyHandler.post(new Runnable() {
	             @Override
	             public void run() {
	                  mMyHandler.postDelayed(refreshRunnable, 100);
	                      }
          });
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	  // Each resume schedules another refresh about 200 ms later, so values are reread
    	  // whenever the screen returns; on first launch this adds a run after the one queued in
    	  // onCreate.
    	  mMyHandler.post(new Runnable() {
              @Override
              public void run() {
                   mMyHandler.postDelayed(refreshRunnable, 200);
                       }
           });
    }

	/**
	 * A missing key is only logged, so a layout that lacks one entry still has its other entries
	 * filled.
	 */
	private void setStringSummary(String preference, String value) {
        Preference mPreference = findPreference(preference);
        if(mPreference == null){
        	Log.e("DeviceInfo","can not find preference:"+preference);
        }else{
            mPreference.setSummary(value);
        }
    }
    
    private void setWifiStatus() {
        // Wifi MAC address is read from the NV item, not from WifiManager
        Preference wifiMacAddressPref = findPreference("wifi_mac_address");
        String macAddress = null;
        try {
           // The raw bytes are shown as hex digits with no separators; a failed read leaves
           // macAddress null, so the resource's unavailable text is shown.
           byte[] wifiAddr = qcNvitemReader.doNvRead(4678);
           macAddress = IccUtils.bytesToHexString(wifiAddr);
        } catch (IOException e) {
           Log.e("DeviceInfo", "Read wifi_mac_address Nv item error",e);
        }
        if(TextUtils.isEmpty(macAddress)) {
           macAddress = getString(R.string.wifi_bt_unavailable);
        }

        wifiMacAddressPref.setSummary(macAddress);
    }

    private void setBtStatus() {
    	
    	    Preference btAddressPref = findPreference("bluetooth_address");
        String bluetoothAddress = null;
        try {
           // Same steps as the Wi-Fi address, reading a different NV item.
           byte[] btAddr = qcNvitemReader.doNvRead(447);
           bluetoothAddress = IccUtils.bytesToHexString(btAddr);
        } catch (IOException e) {
           Log.e("DeviceInfo", "Read bluetooth_address Nv item error",e);
        }
        if(TextUtils.isEmpty(bluetoothAddress)) {
           bluetoothAddress = getString(R.string.wifi_bt_unavailable);
        }

        btAddressPref.setSummary(bluetoothAddress);
    }

    private void setDeviceSN(){
    	Preference deviceSnPref = findPreference("device_sn");
    	
    	String snNumber = null;
    	try {
    		byte[] snBytes = qcNvitemReader.doNvRead(6853);
    		 if (snBytes != null) {
    	            // each byte holds one base-36 digit; out-of-range values show as '-'
    	            StringBuilder ret = new StringBuilder(15);
    	            // At most the first 15 bytes are decoded. For example, bytes 1, 10, 35 give
    	            // "1AZ", and any value of 36 or more gives '-'.
    	            for (int i = 0; i < Math.min(15, snBytes.length); i++) {
    	                // Masking turns the signed byte into 0..255, so a stored -1 becomes 255
    	                // and shows as '-' instead of indexing past the digit string.
    	                int b = snBytes[i]&0xFF;
    	                Log.d("DeviceInfo", "setDeviceSN snBytes["+i+"]= "+b);
    	                if (b >= 36) {
    	                    ret.append('-');
    	                } else {
    	                    ret.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(b));
    	    	}
    	           }
    	            snNumber = ret.toString();
    	        }
        } catch (IOException ioe) {
            Log.e("DeviceInfo","readSnNumber IOException:",ioe);
        }
    	  // A null read or an IOException leaves the serial summary blank, unlike the address
    	  // rows, which fall back to the unavailable text.
    	  if (TextUtils.isEmpty(snNumber)) {      	  
        	snNumber = "";  
        	}
    	 deviceSnPref.setSummary(snNumber);
    }

    private void setRfCalibration(){
    	Preference rfCalibrationPref = findPreference("rf_calibration");
    	try {
    		// Each byte is logged before any check, which helps when the result shows as unknown.
    		byte[] Oem7Bytes = qcNvitemReader.doNvRead(6859);

    		Log.d("DeviceInfo", "OEM Oem7Bytes="+Oem7Bytes);

    			if (Oem7Bytes != null) {
    					for (int i = 0; i < Oem7Bytes.length; i++) {
    						Log.d("DeviceInfo", "setRfCalibration Oem7Bytes["+i+"] :="+Oem7Bytes[i]);
    					}
    				}
    		        // A null read, or one shorter than the five bytes read below, leaves the summary unchanged.
    		        if ((Oem7Bytes != null) && (Oem7Bytes.length > 4)) {
    			Log.d("DeviceInfo", "setRfCalibration Oem7Bytes[0] =" + Oem7Bytes[0] + ", Oem7Bytes[4] =" + Oem7Bytes[4]);
      Log.d("DeviceInfo", "OEM rfCalibrationPref=" + rfCalibrationPref);
      // The summary has two lines. For example, byte 0 of 2 and byte 4 of 1 give the calibration
      // label with the pass text, a CRLF, then the final label with the fail text.
      StringBuffer summary = new StringBuffer();
      if (rfCalibrationPref != null) {
      // byte 0: calibration result, byte 4: final test result (2 pass, 1 fail, 3 unsupported)
      summary.append(getString(R.string.rf_calibration));
      	if(Oem7Bytes[0] == 2) {
      			summary.append(getString(R.string.rf_pass));
      	} else if (Oem7Bytes[0] == 1) {
      		summary.append(getString(R.string.rf_fail));
      	} else if(Oem7Bytes[0] == 3) {
      			summary.append(getString(R.string.rf_unsupport));
      	} else {
      		// Any other value, including 0, shows the unknown text.
      		summary.append(getString(R.string.rf_unkonwn));
      	}
      	summary.append("\r\n");
      	summary.append(getString(R.string.rf_final));
      		if(Oem7Bytes[4] == 2) {
      			summary.append(getString(R.string.rf_pass));
      		} else if (Oem7Bytes[4] == 1) {
      			summary.append(getString(R.string.rf_fail));
      		} else if (Oem7Bytes[4] == 3) {
      			summary.append(getString(R.string.rf_unsupport));
      		} else {
      			summary.append(getString(R.string.rf_unkonwn));
      		}
      	
      	rfCalibrationPref.setSummary(summary.toString());
      }
    			}
        } catch (IOException ioe) {
            Log.e("DeviceInfo","setRfCalibration IOException:",ioe);
        }
      }
    
    public void setRfVerification(){
    	Preference rfVerificationPref = findPreference("rf_verification");
    	boolean rf_final_ok = false;
    	byte[] Oem8Bytes = null;
    	try {
    		// Oem8Bytes is declared outside the try so the later summary step can tell a null or
    		// failed read from a read that did not pass.
    		Oem8Bytes = qcNvitemReader.doNvRead(6860);
    		Log.d("DeviceInfo", "OEM Oem8Bytes="+Oem8Bytes);
    		if (Oem8Bytes != null) {
    		for (int j = 0; j < Oem8Bytes.length; j++) {
    			Log.d("DeviceInfo", "setRfCalibration Oem8Bytes["+j+"] :="+Oem8Bytes[j]);
    		}
    		}  
    	if ((Oem8Bytes != null) && (Oem8Bytes.length > 0)) {
    			Log.d("DeviceInfo", "setRfCalibration Oem8Bytes[0] =" + Oem8Bytes[0]);
    			// Only a first byte of exactly 1 counts as a pass; an empty array leaves
    			// rf_final_ok false.
    			rf_final_ok = (Oem8Bytes[0] == 1) ? true : false; 
    		}
    		} catch (IOException ioe) {
    			Log.e("DeviceInfo","setRfCalibration IOException:",ioe);
    		}
    		Log.d("DeviceInfo", "setRfCalibration rf_final_ok=" + rf_final_ok);
    		Log.d("DeviceInfo", "OEM rfCalibrationPref=" + rfVerificationPref);
    		if(rfVerificationPref != null ) {
    			// A non-null read always sets the summary, so an empty array shows fail. A null
    			// read, or an IOException thrown before assignment, leaves the summary as it was.
    			if(Oem8Bytes != null) {
    			rfVerificationPref.setSummary(rf_final_ok? getString(R.string.rf_pass) : getString(R.string.rf_fail));
    			}
    		}
    		// OEM builds hide the verification entry
    		if(Config.OEMMODIFYFLG){
    			// The summary is set before removal, so when the flag is on the entry is updated
    			// and then dropped. After that, later refreshes find no preference and skip both
    			// steps.
    			PreferenceScreen prefSet = getPreferenceScreen();
    			if(rfVerificationPref != null) {
    				prefSet.removePreference(rfVerificationPref);	 
    			}
    		}
    		}
}
