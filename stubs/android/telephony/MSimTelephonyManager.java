/*
 * Stand-in for the multi-SIM telephony manager of a dual-SIM phone's framework. This host has a
 * single SIM slot and no "phone_msim" service, so multi-SIM is off and slot 0 is the one
 * telephony manager there is.
 */
package android.telephony;

public class MSimTelephonyManager {
    private static final MSimTelephonyManager sInstance = new MSimTelephonyManager();

    public static MSimTelephonyManager getDefault() {
        return sInstance;
    }

    public boolean isMultiSimEnabled() {
        return false;
    }

    public int getPhoneType(int subscription) {
        return subscription == 0 ? TelephonyManager.getDefault().getPhoneType()
                : TelephonyManager.PHONE_TYPE_NONE;
    }

    public String getDeviceId(int subscription) {
        return subscription == 0 ? TelephonyManager.getDefault().getDeviceId() : null;
    }
}
