/*
 * Holds one Volley request queue for the whole app, built from the application context on the
 * first instance() call.
 */
package com.obvizo.v2.core.data

import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.obvizo.v2.GBApplication

/** The app's one Volley request queue. */
object GBRequestQueue {

    private val queue: RequestQueue by lazy { Volley.newRequestQueue(GBApplication.getAppContext()) }

    @JvmStatic
    fun instance(): RequestQueue = queue
}
