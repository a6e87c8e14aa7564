package com.obvizo.v2.core.common.utils

import android.os.Build

/** String and API-level checks. */
object Utils {

    /** True for a string that holds more than white space. */
    @JvmStatic
    fun isStringValid(s: String?): Boolean = s != null && s.isNotBlank()

    /** True for a string with at least one character (white space counts). */
    @JvmStatic
    fun isStringNonNull(s: String?): Boolean = !s.isNullOrEmpty()

    @JvmStatic
    fun hasMarshmallow_API23(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
