/*
 * Keeps the application context and a Prefs instance in static fields, set once in onCreate before
 * any activity of the app is created.
 */
package com.lanredor.InfinityTradeZone

import android.app.Application
import android.content.Context
import com.lanredor.InfinityTradeZone.data.Prefs

class ATraderApp : Application() {

    companion object {
        lateinit var appContext: Context
        lateinit var prefs: Prefs
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        prefs = Prefs(appContext)
    }
}
