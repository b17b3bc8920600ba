package com.sydetia.factory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemProperties;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private static void nv(int item, int... values) throws IOException {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "nv");
        dir.mkdirs();
        Files.write(new File(dir, Integer.toString(item)).toPath(), bytes);
    }

    private static PreferenceActivity open(int phoneType) {
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(tm).setPhoneType(phoneType);
        shadowOf(tm).setDeviceId("356938035643809");
        MenuDriver d = new MenuDriver();
        d.menu.findViewById(R.id.device_info).performClick();
        Intent intent = shadowOf(d.menu).getNextStartedActivity();
        PreferenceActivity info = Robolectric.buildActivity(DeviceInfo.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return info;
    }

    private static String summary(PreferenceActivity info, String key) {
        CharSequence s = info.findPreference(key).getSummary();
        return s == null ? null : s.toString();
    }

    @Test
    public void showsVersionsIdsAndNvItems() throws IOException {
        SystemProperties.set("gsm.version.baseband", "MPSS.1,0,2");
        nv(4678, 0x00, 0x0a, 0xf5, 0x12, 0x34, 0x56);
        nv(6853, 1, 10, 35, 36, 200, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9, 7);
        nv(6859, 2, 0, 0, 0, 1);
        nv(6860, 1);
        PreferenceActivity info = open(TelephonyManager.PHONE_TYPE_GSM);
        assertEquals(Build.MODEL, summary(info, "product_name"));
        assertEquals(Build.HARDWARE, summary(info, "hardware_version"));
        assertEquals(Build.DISPLAY, summary(info, "software_version"));
        assertEquals("MPSS.102", summary(info, "band_version"));
        assertEquals("IMEI", info.findPreference("imei_meid").getTitle().toString());
        assertEquals("356938035643809", summary(info, "imei_meid"));
        assertEquals("000af5123456", summary(info, "wifi_mac_address").toLowerCase());
        assertEquals(info.getString(R.string.wifi_bt_unavailable), summary(info, "bluetooth_address"));
        assertEquals("1AZ--0000000009", summary(info, "device_sn"));
        assertEquals(info.getString(R.string.rf_calibration) + info.getString(R.string.rf_pass) + "\r\n"
                + info.getString(R.string.rf_final) + info.getString(R.string.rf_fail),
                summary(info, "rf_calibration"));
        assertEquals(info.getString(R.string.rf_pass), summary(info, "rf_verification"));
    }

    @Test
    public void rfBytesOtherThanPassAndFail() throws IOException {
        nv(6859, 3, 0, 0, 0, 7);
        nv(6860, 2);
        PreferenceActivity info = open(TelephonyManager.PHONE_TYPE_CDMA);
        assertEquals("MEID", info.findPreference("imei_meid").getTitle().toString());
        assertEquals(info.getString(R.string.rf_calibration) + info.getString(R.string.rf_unsupport) + "\r\n"
                + info.getString(R.string.rf_final) + info.getString(R.string.rf_unkonwn),
                summary(info, "rf_calibration"));
        assertEquals(info.getString(R.string.rf_fail), summary(info, "rf_verification"));
        assertEquals("", summary(info, "device_sn"));
    }

    @Test
    public void shortNvItems() throws IOException {
        nv(6853, 1, 10, 35);
        nv(6859, 2, 0, 0, 0);
        PreferenceActivity info = open(TelephonyManager.PHONE_TYPE_GSM);
        assertEquals("1AZ", summary(info, "device_sn"));
        assertEquals(null, summary(info, "rf_calibration"));
    }
}
