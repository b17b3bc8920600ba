package com.sydetia.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemProperties;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void opensWithTitleRowsAndRamlogDump() {
        MenuDriver d = new MenuDriver();
        assertEquals(Build.MODEL + "/" + Build.HARDWARE + "/" + Build.DISPLAY, d.menu.getTitle());
        assertEquals(View.VISIBLE, d.menu.findViewById(R.id.gsensor_test).getVisibility());
        assertEquals(View.GONE, ((View) d.menu.findViewById(R.id.dev_tools).getParent()).getVisibility());
        TextView fm = d.menu.findViewById(R.id.fm_test);
        assertEquals("", fm.getText().toString());
        assertFalse(fm.isEnabled());
        assertEquals("ramlog_dump", SystemProperties.get("ctl.start"));
    }

    @Test
    public void installedDevelopmentAndFmAppsKeepTheirRows() {
        for (String name : new String[] {"com.android.development", "com.quicinc.fmradio"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        MenuDriver d = new MenuDriver();
        assertEquals(View.VISIBLE, ((View) d.menu.findViewById(R.id.dev_tools).getParent()).getVisibility());
        assertTrue(d.menu.findViewById(R.id.fm_test).isEnabled());
    }

    @Test
    public void otherAppsRowsAskTheOperator() {
        MenuDriver d = new MenuDriver();
        int[] rows = {R.id.gps_test, R.id.wifi_test, R.id.bluetooth_test, R.id.camera_test,
                R.id.record_test, R.id.phone_test, R.id.fm_test};
        String[] apps = {"com.sydetia.gpstest", "com.sydetia.wifitest", "com.android.settings",
                "com.android.camera2", "com.android.soundrecorder", "com.android.dialer",
                "com.quicinc.fmradio"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(apps[i], d.click(rows[i]).getComponent().getPackageName());
            d.returnResult(Activity.RESULT_CANCELED);
            assertEquals(d.menu.getString(R.string.lcm_confirm),
                    shadowOf(MenuDriver.dialog()).getTitle().toString());
            MenuDriver.answer(i % 2 == 0);
            assertEquals(d.colourOf(i % 2 == 0 ? R.color.dark_green : R.color.red), d.colour(rows[i]));
        }
        assertTrue(d.menu.getSystemService(WifiManager.class).isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void infoLogsAndToolsRows() {
        MenuDriver d = new MenuDriver();
        d.menu.findViewById(R.id.device_info).performClick();
        assertEquals(DeviceInfo.class.getName(),
                shadowOf(d.menu).getNextStartedActivity().getComponent().getClassName());

        SystemProperties.set("persist.sys.qlogd", "0");
        d.menu.findViewById(R.id.report_logs).performClick();
        assertEquals("1", SystemProperties.get("persist.sys.qlogd"));
        assertEquals("com.qualcomm.logkit",
                shadowOf(d.menu).getNextStartedActivity().getComponent().getPackageName());
        SystemProperties.set("persist.sys.qlogd", "2");
        d.menu.findViewById(R.id.report_logs).performClick();
        assertEquals("2", SystemProperties.get("persist.sys.qlogd"));

        d.menu.findViewById(R.id.dev_tools).performClick();
        assertEquals("com.android.development.Development",
                shadowOf(d.menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void strongTestSchedulesTheServiceThatRecoloursOneOverlay() throws Exception {
        MenuDriver d = new MenuDriver();
        ShadowAlarmManager alarms = shadowOf(d.menu.getSystemService(AlarmManager.class));
        d.menu.findViewById(R.id.strong_test).performClick();
        MenuDriver.answer(false);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(d.menu.isFinishing());

        d.menu.findViewById(R.id.strong_test).performClick();
        MenuDriver.answer(true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(10_000, alarm.getIntervalMs());
        Intent scheduled = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(StrongTestService.class.getName(), scheduled.getComponent().getClassName());
        assertTrue(d.menu.isFinishing());

        // Each alarm starts the service: one overlay of the menu's screen lengths, recoloured.
        alarm.operation.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<StrongTestService> service =
                Robolectric.buildService(StrongTestService.class, started).create();
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(WindowManager.class));
        int before = windows.getViews().size();
        service.startCommand(0, 1);
        assertEquals(before + 1, windows.getViews().size());
        View overlay = windows.getViews().get(before);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lp.type);
        assertEquals(320, lp.width);
        assertEquals(470, lp.height);
        int first = ((ColorDrawable) overlay.getBackground()).getColor();
        service.startCommand(0, 2);
        assertEquals(before + 1, windows.getViews().size());
        assertTrue(first != ((ColorDrawable) overlay.getBackground()).getColor());
    }

    private static String usbAfter(String config, boolean click) {
        SystemProperties.set("sys.usb.config", config);
        ShadowLog.clear();
        MenuDriver d = new MenuDriver();
        CheckBox box = d.menu.findViewById(R.id.manage_usb_diag);
        if (click) {
            box.performClick();
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FactoryKitActivity");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg.replace("setCurrentFunction functions=", "");
    }

    @Test
    public void usbDiagCheckboxEditsTheFunctionList() {
        assertEquals("mtp,diag,adb", usbAfter("mtp,adb", true));
        assertEquals("diag,adb", usbAfter("adb", true));
        assertEquals("mtp,adb", usbAfter("mtp,diag,adb", true));
        assertEquals("diag,diagx,adb", usbAfter("diagx,adb", true));
        assertEquals("adb,mtp", usbAfter("adb,diag,mtp", true));
    }

    @Test
    public void usbDiagCheckboxFollowsThePropertyOnResume() {
        assertEquals("mtp,diag,adb", usbAfter("mtp,diag,adb", false));
        SystemProperties.set("sys.usb.config", "mtp,diag");
        MenuDriver d = new MenuDriver();
        assertTrue(((CheckBox) d.menu.findViewById(R.id.manage_usb_diag)).isChecked());
        SystemProperties.set("sys.usb.config", "mtp");
        d.controller.pause().resume();
        assertFalse(((CheckBox) d.menu.findViewById(R.id.manage_usb_diag)).isChecked());
    }

    @Test
    public void quitAsksAndDestroyResetsRows() {
        MenuDriver d = new MenuDriver();
        d.click(R.id.camera_test);
        d.returnResult(Activity.RESULT_OK);
        MenuDriver.answer(true);
        assertEquals(d.colourOf(R.color.dark_green), d.colour(R.id.camera_test));

        d.menu.onBackPressed();
        assertEquals(d.menu.getString(R.string.control_center_quit_confirm),
                shadowOf(MenuDriver.dialog()).getTitle().toString());
        MenuDriver.answer(false);
        assertFalse(d.menu.isFinishing());
        d.menu.finish();
        MenuDriver.answer(true);
        assertTrue(d.menu.isFinishing());
        d.controller.destroy();
        assertEquals(d.colourOf(R.color.gray), d.colour(R.id.camera_test));
    }
}
