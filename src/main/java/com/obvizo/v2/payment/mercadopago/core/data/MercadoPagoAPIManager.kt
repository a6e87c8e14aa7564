/*
 * Sends the commerce backend the values MercadoPago returns for an order, so that the backend can
 * execute the payment. The path template is turned into a full URL by CommerceAPIUrlHelper, and
 * the four values go into a JSON body. The request then runs as a CommerceAPITask on the shared
 * thread pool, and the listener gets the result as a GBPaymentResponse.
 */
package com.obvizo.v2.payment.mercadopago.core.data

import com.android.volley.Request
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.CommerceAPITask
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import org.json.JSONObject

/** The commerce backend's MercadoPago calls. */
object MercadoPagoAPIManager {

    /**
     * A path template relative to the commerce API URL; CommerceAPIUrlHelper fills its %s slots.
     */
    private const val EXECUTE_PAYMENT = "payment/%s/order/%s/mercadopago/executePayment/"

    /** Has the backend check and record the payment MercadoPago reported back for the order. */
    @JvmStatic
    fun postMercadoPagoExecutePayment(orderId: String, collectionId: String, collectionStatus: String, paymentType: String,
                                      preferenceId: String, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val url = CommerceAPIUrlHelper.getCommerceApiUrl(EXECUTE_PAYMENT, orderId)
        val body = JSONObject().put("collection_id", collectionId).put("collection_status", collectionStatus)
            .put("payment_type", paymentType).put("preference_id", preferenceId)
        // The URL is passed twice: once as the request address and once as the task's tag.
        GBThreadPoolExecutor.instance().execute(CommerceAPITask(body, listener, url, Request.Method.POST, url, GBPaymentResponse::class.java))
    }
}
