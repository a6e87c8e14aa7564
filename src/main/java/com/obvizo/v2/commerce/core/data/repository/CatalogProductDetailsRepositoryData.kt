package com.obvizo.v2.commerce.core.data.repository

import com.android.volley.Request
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.CommerceAPITask
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBProduct

/** A product's details from the backend: its variants, their stock and the options that tell them apart. */
class CatalogProductDetailsRepositoryData {

    fun loadProduct(productId: String, listener: CommerceAPIManagerListener<GBProduct>) {
        val url = CommerceAPIUrlHelper.getCommerceApiUrl(PRODUCT, productId)
        GBThreadPoolExecutor.instance().execute(CommerceAPITask(null, listener, url, Request.Method.GET, url, GBProduct::class.java))
    }

    /** One option row of a product: the option's name, its values and the selected variant's value. */
    class DropdownOptionDisplay(val name: String, val values: List<String>, val selectedValue: String?)

    companion object {
        private const val PRODUCT = "catalog/%s/product/%s/"
    }
}
