/*
 * Stand-in for the device's linear-motor vibrator service (a platform extra of the maker's
 * phones, not in Android). The host has no such service: getSystemService("linearmotor") gives
 * null there, and the app falls back to the plain Vibrator.
 */
package com.oppo.os;

public class LinearmotorVibrator {
    /** Plays the waveform; this stand-in has no motor and plays nothing. */
    public void vibrate(WaveformEffect effect) {
    }
}
