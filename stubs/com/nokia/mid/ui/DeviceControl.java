/*
 * Stand-in for the Nokia UI API's backlight control. The backlight is a phone device that the
 * emulator does not have, so setLights does nothing here; it only lets the game's code run.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
    }
}
