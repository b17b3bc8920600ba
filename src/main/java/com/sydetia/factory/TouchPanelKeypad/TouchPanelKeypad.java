/*
 * Runs a hardware key test in which each tracked key press checks and enables its matching toggle
 * button, and the activity finishes with RESULT_OK once every visible button is checked. onCreate
 * decides which buttons count: it hides Home, Menu and Back when the build characteristics
 * property is tablet or the key-invisible property is true, and it hides Search unless the board
 * declares a search key. onKeyDown reads and changes the shared button fields, so it relies on
 * onCreate having found them all.
 */
package com.sydetia.factory.TouchPanelKeypad;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.sydetia.factory.R;

public class TouchPanelKeypad extends Activity {
    /**
     * Each toggle stands for one key. Checked means the key has been seen, and a hidden toggle is
     * left out of the pass rule.
     */
    private ToggleButton volumeUp = null;
    private ToggleButton volumeDown = null;
    private ToggleButton keypadHome = null;
    private ToggleButton keypadMenu = null;
    private ToggleButton keypadBack = null;
    private ToggleButton keypadSearch = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(Integer.MIN_VALUE, Integer.MIN_VALUE);
        setContentView(R.layout.keypad);
        volumeUp = (ToggleButton) findViewById(R.id.keypad_volume_up);
        volumeDown = (ToggleButton) findViewById(R.id.keypad_volume_down);
        keypadHome = (ToggleButton) findViewById(R.id.keypad_home);
        keypadMenu = (ToggleButton) findViewById(R.id.keypad_menu);
        keypadBack = (ToggleButton) findViewById(R.id.keypad_back);
        keypadSearch = (ToggleButton) findViewById(R.id.keypad_search);
        // All buttons start disabled, so touching them cannot check them. Only onKeyDown checks
        // and enables a button.
        volumeUp.setEnabled(false);
        volumeDown.setEnabled(false);
        keypadHome.setEnabled(false);
        keypadMenu.setEnabled(false);
        keypadBack.setEnabled(false);
        keypadSearch.setEnabled(false);
        
        // Buttons hidden here count as passed in the completion check in onKeyDown.
        if ("tablet".equals(SystemProperties.get("ro.build.characteristics"))
        		|| "true".equals(SystemProperties.get("ro.zowee.keyinvisible"))) {
            keypadHome.setVisibility(View.GONE);
            keypadMenu.setVisibility(View.GONE);
            keypadBack.setVisibility(View.GONE);
        }
        if (isWithoutSearchKeyOnPad()) {
        	keypadSearch.setVisibility(View.GONE);
        } else {
        	keypadSearch.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // This stays null for untracked keys and for a repeated Back press, so no button changes
        // in those cases.
        ToggleButton selectedButton = null;
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            selectedButton = volumeUp;
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            selectedButton = volumeDown;
            break;
        case KeyEvent.KEYCODE_HOME:
            selectedButton = keypadHome;
            break;
        case KeyEvent.KEYCODE_MENU:
            selectedButton = keypadMenu;
            break;
        case KeyEvent.KEYCODE_BACK:
            // A second Back press after Back was already registered leaves the test as failed
            if (keypadBack.isChecked()) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                selectedButton = keypadBack;
            }
            break;
        case KeyEvent.KEYCODE_SEARCH:
            selectedButton = keypadSearch;
            break;
        default:
            break;
        }

        if (selectedButton != null) {
            selectedButton.setChecked(true);
            selectedButton.setEnabled(true);
        }
        
        // Both volume buttons must be checked, and each other button must be checked or GONE.
        // Search is hidden by default, so on a phone build pressing Volume Up, Volume Down, Home,
        // Menu and Back in any order passes.
        if (volumeUp.isChecked() && volumeDown.isChecked()
                && (keypadHome.getVisibility() == View.GONE || keypadHome.isChecked())
                && (keypadMenu.getVisibility() == View.GONE || keypadMenu.isChecked())
                && (keypadBack.getVisibility() == View.GONE || keypadBack.isChecked())
                && (keypadSearch.getVisibility() == View.GONE || keypadSearch.isChecked())) {
            setResult(RESULT_OK);
            finish();
        }
        // Every key is reported as handled, untracked ones included, so the Activity default
        // handling never runs for a key down.
        return true;
    }
    
    /**
     * This returns true when nosearchkey is set or withsearchkey is not set. Both default to
     * false, so the search button shows only when withsearchkey is true and nosearchkey is false.
     */
    private boolean isWithoutSearchKeyOnPad() {
    	boolean withoutSearchKey = SystemProperties.getBoolean("ro.sys.nosearchkey", false);
    	return 	withoutSearchKey ||
    			!SystemProperties.getBoolean("ro.sys.withsearchkey", false);
    }
}
