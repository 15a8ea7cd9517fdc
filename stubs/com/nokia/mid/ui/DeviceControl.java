package com.nokia.mid.ui;

/**
 * Stand-in for the handset's device control (lights and vibra), which the emulator does not
 * have. Only the calls the game makes; they do nothing.
 */
public class DeviceControl {

    public static void flashLights(long duration) {
    }

    public static void startVibra(int freq, long duration) {
    }
}
