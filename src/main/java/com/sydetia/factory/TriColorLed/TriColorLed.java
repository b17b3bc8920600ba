/*
 * Drives a manual LED check by having a countdown timer step the red, green and optional blue LEDs
 * through a cycle, writing to their sysfs brightness files. A dialog then lets the operator mark
 * the test passed or failed. The color counter is shared: onCreate resets it and each timer tick
 * advances it. The result defaults to RESULT_CANCELED, so leaving without pressing the pass button
 * reports failure, and onDestroy stops the timer and switches the LEDs off.
 */
package com.sydetia.factory.TriColorLed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import com.sydetia.factory.R;

import java.io.File;
import java.io.FileOutputStream;

public class TriColorLed extends Activity {

    private static final String TAG = "TriColorLed";
    
    /**
     * This is the tick counter, reset to 0 in onCreate. setColor reduces it modulo 5 to pick which
     * LED to light.
     */
    private int color = 1;
    
    /*
     *  green /sys/class/leds/green/brightness
     *  red /sys/class/leds/red/brightness
     */
    final byte[] LIGHT_ON = {0x32, 0x35, 0x35};
    /**
     * These are written as raw bytes into both the brightness and blink files.
     */
    final byte[] LIGHT_OFF = {0x30};
    /**
     * The blue LED is optional. Its brightness file is checked for existence before each blue
     * write, and the blink files are written only when it exists.
     */
    File mBlue_Address; 

    
    /**
     * The timer ticks every 500 ms over 5.5 s. Counts 0, 1, 2, 3, 4, 5 give off, red, green, blue,
     * off, off, then the cycle repeats.
     */
    CountDownTimer mCountDownTimer = new CountDownTimer(5500, 500) {
        public void onTick(long millisUntilFinished) {
            setColor(color++);
        }
        public void onFinish() {
            // After the cycle the code asks for the verdict and turns every LED off, because 4 mod
            // 5 selects no color.
            showDialog();
            setColor(4);
        }
    };

    DialogInterface.OnClickListener passListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            setResult(RESULT_OK);
            finish();
        }
    };
    
    DialogInterface.OnClickListener failListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };
    
    @Override
    public void finish() {
        super.finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exit before the dialog's pass button, a Back press included, reports failure.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.tricolor_led);
        mBlue_Address = new File("/sys/class/leds/blue/brightness"); 
        TextView mLedsShow= (TextView)findViewById(R.id.leds_show);
        // Without a blue brightness file, the label shows the no-blue text in place of its layout
        // text.
        if(!mBlue_Address.exists()){
        	mLedsShow.setText(getResources().getString(R.string.noblue_led_text));
        }
        color = 0;
        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so that no later tick can relight an LED after the off
        // write.
        mCountDownTimer.cancel();
        setColor(4);
        super.onDestroy();
    }

    private void showDialog() {
        AlertDialog dialog = new AlertDialog.Builder(TriColorLed.this)
        .setMessage(R.string.led_confirm)
        .setPositiveButton(R.string.ok,passListener)
        .setNegativeButton(R.string.fail, failListener)
        .create();
        // Outside touches do not close the dialog, and the result stays RESULT_CANCELED until the
        // pass button is pressed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    
    private void setColor(int color) {
        // Only 1, 2 and 3 light one LED, while 0 and 4 light none. Each successful call rewrites
        // every present LED, so the previous color is cleared.
        color = color%5;
        logd("set:"+color);
        boolean r = false, g = false, b = false;
        try {
            switch (color) {
                case 1:
                    r = true;
                    break;
                case 2:
                    g = true;
                    break;
                case 3:
                    b = true;
                    break;
                default:
                    break;
            }
            
            // The streams close when the block ends, also when an open or a write throws.
            try (FileOutputStream fos_r = new FileOutputStream("/sys/class/leds/red/brightness");
                    FileOutputStream fos_g = new FileOutputStream("/sys/class/leds/green/brightness")) {
                // Blue is written before red and green. If opening the red or green file throws,
                // nothing is written and the exception is only logged.
                if(mBlue_Address.exists()){
                    try (FileOutputStream fos_b = new FileOutputStream("/sys/class/leds/blue/brightness")) {
                        fos_b.write(b ? LIGHT_ON : LIGHT_OFF);
                    }
                }
                fos_r.write(r ? LIGHT_ON : LIGHT_OFF);
                fos_g.write(g ? LIGHT_ON : LIGHT_OFF);
            }
        }
        catch (Exception e) {
        	loge(e);
        }
		/*
		 * set blink to 0
		*/
		try {    			
			// Blink is cleared only when a blue LED exists. Without the blue file, this block
			// writes nothing.
			if(mBlue_Address.exists()){
				try (FileOutputStream fos_r_blink = 
						new FileOutputStream("/sys/class/leds/red/blink");
					FileOutputStream fos_g_blink = 
						new FileOutputStream("/sys/class/leds/green/blink");
					FileOutputStream fos_b_blink = 
						new FileOutputStream("/sys/class/leds/blue/blink")) {
					fos_r_blink.write(LIGHT_OFF);
					fos_g_blink.write(LIGHT_OFF);
					fos_b_blink.write(LIGHT_OFF);
				}
			}
		}
		catch(Exception e) {
			loge(e);
		}
    }

    /**
     * String concatenation turns any object, null included, into the text logged under TAG.
     */
    void logd(Object s) {
        Log.d(TAG, "" + s);
    }

    void loge(Object s) {
        Log.e(TAG, "" + s);
    }
}
