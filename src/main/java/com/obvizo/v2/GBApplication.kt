package com.obvizo.v2

import android.app.Application
import android.content.Context
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.Settings
import org.json.JSONObject

/**
 * The app's Application: loads the settings asset, gives the app context and counts the activities
 * that are started, so a screen can tell whether the app went to the background.
 */
class GBApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        sAppContext = this
        val settings = JSONObject(assets.open(SETTINGS_ASSET).bufferedReader().use { it.readText() })
        Settings.init(settings)
        Languages.init(settings.optJSONObject("languages"))
    }

    companion object {
        const val SETTINGS_ASSET = "settings.json"

        private lateinit var sAppContext: Context
        private var sStartedActivities = 0

        @JvmStatic
        fun getAppContext(): Context = sAppContext

        @JvmStatic
        fun incrementCounter() {
            sStartedActivities++
        }

        @JvmStatic
        fun decrementCounter() {
            sStartedActivities--
        }

        @JvmStatic
        fun getCounterStateForBackground(): Int = sStartedActivities
    }
}
