/*
 * Stand-in for the OEM build switch of the phone's framework. This is not an OEM build, so the
 * RF verification entry stays on the device-info screen.
 */
package android.util;

public final class Config {
    public static final boolean OEMMODIFYFLG = false;
}
