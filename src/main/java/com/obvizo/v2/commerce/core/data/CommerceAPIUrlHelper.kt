package com.obvizo.v2.commerce.core.data

import com.obvizo.v2.data.Settings

/** The base URL of the commerce backend, from the settings asset. */
object CommerceAPIUrlHelper {

    /** The settings hold one backend, so every flag gives the same URL. */
    @JvmStatic
    fun getCommerceApiBaseUrl(flag: Boolean): String = Settings.getCommerceApiUrl()

    /** The URL of a commerce API path, filled with the webzine id and then the given values. */
    @JvmStatic
    fun getCommerceApiUrl(path: String, vararg values: Any?): String =
        getCommerceApiBaseUrl(false) + "/commerceapi/v1.3/front/" + String.format(path, Settings.getWebzineid(), *values)
}
