package com.obvizo.v2.commerce.core.data.requests

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper

/** The payment return URL, to which payment pages send the buyer back. */
object CommerceAPIUtils {

    @JvmStatic
    fun getCommercePaymentBaseUrl(): String = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + "/commerceapi/payment/return/"

    /** Whether a page's URL is the payment return URL. */
    @JvmStatic
    fun isRedirectionUrlCallback(url: String): Boolean = url.startsWith(getCommercePaymentBaseUrl())
}
