/*
 * Reads the id from shared preferences, or makes and stores one on first use, so every later
 * instance returns the same value.
 */
package com.limelight.computers;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.Locale;

/** The client's unique id: 16 hex digits made on first use and kept across starts. */
public class IdentityManager {
    public final String uniqueId;

    public IdentityManager(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("kheloslot", Context.MODE_PRIVATE);
        String id = prefs.getString("uniqueid", null);
        if (id == null) {
            // %016x zero-pads, so a small or negative long still gives exactly 16 lowercase hex
            // digits.
            id = String.format(Locale.US, "%016x", new SecureRandom().nextLong());
            prefs.edit().putString("uniqueid", id).apply();
        }
        uniqueId = id;
    }
}
