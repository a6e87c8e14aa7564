/*
 * Wraps one HTTP call to the commerce backend so it can be queued on a thread pool. run builds a
 * Volley JSON request and adds it to the shared request queue. The success path and the error path
 * both end in one CommerceAPIResponse given to the listener.
 */
package com.obvizo.v2.commerce.core.data.requests

import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.data.GBRequestQueue
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * One commerce backend request, run on the thread pool: it sends the JSON body with Volley and
 * hands the reply, {isSuccess, dataResponse} or {isSuccess: false, errorResponse: {errorLanguageVar}},
 * parsed into [dataType], to the listener on the main thread.
 */
open class CommerceAPITask<T>(
    private val body: JSONObject?,
    private val listener: CommerceAPIManagerListener<T>,
    private val url: String,
    private val method: Int,
    private val tag: String,
    private val dataType: Type
) : Runnable {

    override fun run() {
        // GET requests send no body; other methods send the given body, or an empty JSON object
        // when none is given.
        val request = JsonObjectRequest(method, url, if (method == Request.Method.GET) null else body ?: JSONObject(),
            { listener.onRequestResponse(parse(it, dataType)) },
            { error ->
                val reply = error.networkResponse?.data?.let { runCatching { JSONObject(String(it)) }.getOrNull() }
                // An error reply whose body is JSON is parsed like any reply, so the backend's
                // error message reaches the listener. Otherwise, as with no response at all, the
                // listener gets a failure with no message.
                listener.onRequestResponse(if (reply != null) parse(reply, dataType) else CommerceAPIResponse(false, null, CommerceAPIResponse.ErrorResponse(null)))
            })
        request.tag = tag
        // Replies are neither served from nor stored in Volley's cache.
        request.setShouldCache(false)
        GBRequestQueue.instance().add(request)
    }

    companion object {
        private val gson = Gson()

        @JvmStatic
        fun <T> parse(reply: JSONObject, dataType: Type): CommerceAPIResponse<T> {
            // A missing isSuccess counts as failure.
            if (!reply.optBoolean("isSuccess")) {
                val error = reply.optJSONObject("errorResponse")
                return CommerceAPIResponse(false, null, CommerceAPIResponse.ErrorResponse(error?.optString("errorLanguageVar", null)))
            }
            return CommerceAPIResponse(true, gson.fromJson<T>(reply.opt("dataResponse")?.toString(), dataType), null)
        }
    }
}
