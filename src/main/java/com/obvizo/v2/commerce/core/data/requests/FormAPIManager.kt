package com.obvizo.v2.commerce.core.data.requests

import com.android.volley.Request
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import org.json.JSONObject

/** Sends the filled forms of the form sections to the backend, which stores them. */
object FormAPIManager {

    private const val FORM = "forms/%s/section/%s/"

    /** Posts a form's data, an object of one member per field; the listener gets the backend's answer. */
    @JvmStatic
    fun postForm(sectionId: String, formData: JSONObject, listener: CommerceAPIManagerListener<Any>) {
        val url = CommerceAPIUrlHelper.getCommerceApiUrl(FORM, sectionId)
        GBThreadPoolExecutor.instance().execute(CommerceAPITask(formData, listener, url, Request.Method.POST, url, Any::class.java))
    }
}
