/*
 * Reads boolean settings from the app's private SharedPreferences file.
 */
package com.lanredor.InfinityTradeZone.data

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings, kept in the SharedPreferences file "prefs".
 */
class Prefs(context: Context) {

    private val preferences: SharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    fun pull(key: String, default: Boolean): Boolean {
        // Returns default when key was never stored; a non-boolean value stored under key throws
        // ClassCastException.
        return preferences.getBoolean(key, default)
    }
}
