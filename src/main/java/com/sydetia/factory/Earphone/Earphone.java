/*
 * Plays a bundled tone with the audio mode set to in-call, and passes the earphone confirmation
 * string to Verdict.ask. onCreate opens the raw resource, mediaplay sets the mode and play starts
 * the player, and then the dialog is shown. onPause stops and releases the player and finishes the
 * activity, and onDestroy sets the mode back to normal.
 */
package com.sydetia.factory.Earphone;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.sydetia.factory.R;
import com.sydetia.factory.Verdict;

public class Earphone extends Activity {
	private final String TAG = Earphone.class.getSimpleName();
	private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
	private AssetFileDescriptor afd;
    protected void onDestroy() {
              super.onDestroy();
              audioManager.setMode(AudioManager.MODE_NORMAL);
              mediaPlayer = null;           
    }
	protected void onPause() {
        mediaPlayer.stop();
        // After release the player cannot be restarted, so finishing here ends the test.
        mediaPlayer.release();
        super.onPause();
        finish();
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.earphone);
        
        audioManager = (AudioManager) Earphone.this.getSystemService(AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        afd = this.getResources().openRawResourceFd(R.raw.earphone_tone); 
        
        mediaplay();
        showDialog();
    }
    
	private void showDialog() {
		Verdict.ask(this, R.string.earphone_confirm);
	}
    
    public void mediaplay()
    {    audioManager.setMode(AudioManager.MODE_IN_CALL);
    play();
    }
   
    private void play() {
        try {
            mediaPlayer.reset();
           mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),afd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
