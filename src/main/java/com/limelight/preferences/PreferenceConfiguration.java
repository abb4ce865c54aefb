/*
 * Turns the default shared preferences into one settings object. readPreferences builds a fresh
 * instance on every call and fills each field from its own key, using the default shown in the
 * call when a key is absent.
 */
package com.limelight.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The stream settings, read from the default preferences that StreamLauncher writes. */
public class PreferenceConfiguration {
    public int width, height, fps, bitrate, oscOpacity;
    public boolean onscreenController, showGuideButton, vibrateOsc, enablePerfOverlay, disableWarnings;
    /** 2: the left stick moves the mouse and the right one scrolls; 3: the reverse; else both move. */
    public int analogStickForScrolling;

    public static PreferenceConfiguration readPreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        PreferenceConfiguration config = new PreferenceConfiguration();
        // The resolution is stored as one string, such as 1280x720; splitting on x gives width
        // 1280 and height 720. A value without an x, or with non-digits, makes the parse throw, so
        // the caller gets an exception instead of a config.
        String[] resolution = prefs.getString("list_resolution", "1280x720").split("x");
        config.width = Integer.parseInt(resolution[0]);
        config.height = Integer.parseInt(resolution[1]);
        // The frame rate is stored as a string and parsed, so the default 60 comes from "60".
        // Bitrate and opacity are stored as ints.
        config.fps = Integer.parseInt(prefs.getString("list_fps", "60"));
        config.bitrate = prefs.getInt("seekbar_bitrate_kbps", 8000);
        config.onscreenController = prefs.getBoolean("checkbox_show_onscreen_controls", false);
        config.showGuideButton = prefs.getBoolean("checkbox_show_guide_button", true);
        config.vibrateOsc = prefs.getBoolean("checkbox_vibrate_osc", true);
        config.oscOpacity = prefs.getInt("seekbar_osc_opacity", 90);
        config.enablePerfOverlay = prefs.getBoolean("checkbox_enable_perf_overlay", false);
        config.disableWarnings = prefs.getBoolean("checkbox_disable_warnings", false);
        config.analogStickForScrolling = prefs.getInt("analog_scrolling", 2);
        return config;
    }
}
