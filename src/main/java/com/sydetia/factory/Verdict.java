package com.sydetia.factory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The operator's Pass/Fail dialog of a test screen: Pass sets RESULT_OK, Fail RESULT_CANCELED,
 * and either finishes the screen. A touch outside does not dismiss it.
 */
public class Verdict {
    public static void ask(final Activity screen, int titleId) {
        AlertDialog dialog = new AlertDialog.Builder(screen)
                .setTitle(titleId)
                .setPositiveButton(R.string.pass, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        screen.setResult(Activity.RESULT_OK);
                        screen.finish();
                    }
                })
                .setNegativeButton(R.string.fail, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        screen.setResult(Activity.RESULT_CANCELED);
                        screen.finish();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
