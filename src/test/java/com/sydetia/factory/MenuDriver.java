package com.sydetia.factory;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Drives the menu as an operator does: clicks rows, runs the screens they open, answers dialogs. */
class MenuDriver {
    final ActivityController<FactoryKitActivity> controller =
            Robolectric.buildActivity(FactoryKitActivity.class).setup();
    final FactoryKitActivity menu = controller.get();
    private IntentForResult started;

    /** Clicks a row and returns what it started for a result. */
    Intent click(int row) {
        menu.findViewById(row).performClick();
        idle();
        started = shadowOf(menu).getNextStartedActivityForResult();
        return started.intent;
    }

    /** Clicks a row and starts the screen of this app that it names, as the phone would. */
    <T extends Activity> ActivityController<T> open(int row) throws ClassNotFoundException {
        Intent intent = click(row);
        assertNotNull("not in the manifest", menu.getPackageManager().resolveActivity(intent, 0));
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Hands the finished screen's result back to the menu. */
    void back(Activity screen) {
        returnResult(shadowOf(screen).getResultCode());
    }

    void returnResult(int resultCode) {
        shadowOf(menu).receiveResult(started.intent, resultCode, null);
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void answer(boolean positive) {
        dialog().getButton(positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
                .performClick();
        idle();
    }

    int colour(int row) {
        return ((ColorDrawable) menu.findViewById(row).getBackground()).getColor();
    }

    int colourOf(int colourRes) {
        return menu.getColor(colourRes);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
