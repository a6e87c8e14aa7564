/*
 * Static wrappers that pass debug and error messages, with an optional throwable, straight to
 * android.util.Log under the caller's tag.
 */
package com.obvizo.v2.core.common.utils

import android.util.Log

/** The app logger. */
object GBLog {

    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun e(tag: String, message: String?, t: Throwable) {
        Log.e(tag, message, t)
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
