package com.obvizo.v2.payment.paypal.core.data

import com.obvizo.v2.commerce.core.data.requests.CommerceAPITask
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import org.json.JSONObject

/** Asks the commerce backend to execute the PayPal payment the buyer approved. */
class PostPaypalExecutePaymentTask(body: JSONObject, listener: CommerceAPIManagerListener<GBPaymentResponse>, url: String, method: Int, tag: String) :
    CommerceAPITask<GBPaymentResponse>(body, listener, url, method, tag, GBPaymentResponse::class.java)
