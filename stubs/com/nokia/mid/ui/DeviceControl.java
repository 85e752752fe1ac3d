/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The backlight is a
 * device the emulator does not have, so the call does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    private DeviceControl() {
    }

    /** Would set light num to the given level (0..100); there is no light to set. */
    public static void setLights(int num, int level) {
    }
}
