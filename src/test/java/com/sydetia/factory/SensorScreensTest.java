/*
 * Drives the light, proximity and accelerometer screens of the factory menu through Robolectric's
 * fake sensor manager, checking both the pass and the failure paths of each. A screen is opened
 * from its menu row, fake readings are pushed to whatever listener it registered, and the row's
 * colour after going back is read as the verdict. The sensor has to be added before the screen
 * opens, since a screen opened without one reports it as missing.
 */
package com.sydetia.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SensorScreensTest {
    /**
     * Robolectric gives each test a fresh application, so sensors added or failure flags set here
     * never carry into the next test.
     */
    private final ShadowSensorManager sensors =
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));

    private Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float... values) {
        // Delivers one reading to every listener registered with the fake manager; the values
        // become the event's values array, so accelerometer readings are x, y, z in that order.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
    }

    /** Runs a sensor screen from its row: readings are sent, then the verdict colour is read. */
    private void passes(int row, int type, float[][] notYet, float[] last) throws Exception {
        Sensor sensor = add(type);
        MenuDriver d = new MenuDriver();
        Activity screen = d.open(row).get();
        // Every reading before the last must leave the screen open, which shows the pass condition
        // is not met early.
        for (float[] values : notYet) {
            send(sensor, values);
        }
        assertFalse(screen.isFinishing());
        send(sensor, last);
        assertTrue(screen.isFinishing());
        d.back(screen);
        assertEquals(d.colourOf(R.color.dark_green), d.colour(row));
    }

    /** Cancel, a missing sensor and a failed registration each fail the screen. */
    private void fails(int row, int type, int cancel) throws Exception {
        // No sensor has been added yet, so this first case is the missing sensor; it must run
        // before add below.
        MenuDriver d = new MenuDriver();
        Activity screen = d.open(row).get();
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.sensor_get_fail)));
        assertTrue(screen.isFinishing());
        d.back(screen);
        assertEquals(d.colourOf(R.color.red), d.colour(row));

        add(type);
        // The fake manager now rejects every listener registration, so the sensor is found but
        // cannot be listened to.
        sensors.setForceListenersToFail(true);
        screen = d.open(row).get();
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.sensor_register_fail)));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        sensors.setForceListenersToFail(false);
        screen = d.open(row).get();
        // With registration working again, only the cancel button ends this screen, and it must
        // end it as cancelled.
        screen.findViewById(cancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void lightSensorPassesAfterThreeChangesOverTwenty() throws Exception {
        // Steps between readings are 40, 30, 20 and 21, so 61 makes the third step over twenty;
        // the step of exactly twenty from 20 to 40 must not count.
        passes(R.id.lightsensor_test, Sensor.TYPE_LIGHT,
                new float[][] {{10}, {50}, {20}, {40}}, new float[] {61});
    }

    @Test
    public void lightSensorFails() throws Exception {
        fails(R.id.lightsensor_test, Sensor.TYPE_LIGHT, R.id.lightsensor_cancel);
    }

    @Test
    public void pSensorPassesBelowHalfThePreviousReading() throws Exception {
        // Each reading is compared with the one before: 3 is above half of 5, 1.5 equals half of
        // 3, and only 0.7 falls below half of 1.5, which is 0.75.
        passes(R.id.psensor_test, Sensor.TYPE_PROXIMITY,
                new float[][] {{5}, {3}, {1.5f}}, new float[] {0.7f});
    }

    @Test
    public void pSensorFails() throws Exception {
        fails(R.id.psensor_test, Sensor.TYPE_PROXIMITY, R.id.psensor_cancel);
    }

    @Test
    public void gSensorPassesAfterTiltingEachWay() throws Exception {
        // Before the last reading, x has reached 6 and -6 and y has reached 6, but y has only
        // reached -5; the final -5.1 supplies the last direction, so -5 itself must not count as
        // tilted.
        passes(R.id.gsensor_test, Sensor.TYPE_ACCELEROMETER,
                new float[][] {{6, 0, 9}, {-6, 5, 9}, {0, 6, 9}, {-9, -5, 0}}, new float[] {0, -5.1f, 9});
    }

    @Test
    public void gSensorFails() throws Exception {
        fails(R.id.gsensor_test, Sensor.TYPE_ACCELEROMETER, R.id.gsensor_cancel);
    }
}
