package com.obvizo.v2.payment.paypal.core.data

import com.android.volley.Request
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.data.Settings

import org.json.JSONObject

object PaypalPaymentAPIManager {

    private val TAG = "PaypalPaymentAPIManager"

    /**
     * The two %s are filled with the webzine id, then the order id. A null orderId is formatted as
     * "null" in the path.
     */
    private var COMMERCE_GET_PAYPAL_CREATEPAYMENT = "/commerceapi/v1.3/front/payment/" + "%s/order/%s/paypal/createPayment/"
    private var COMMERCE_GET_PAYPAL_EXECUTEPAYMENT = "/commerceapi/v1.3/front/payment/" + "%s/order/%s/paypal/executePayment/"

    private fun getPaypalCreatePaymentURL(orderId: String?): String {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(COMMERCE_GET_PAYPAL_CREATEPAYMENT, Settings.getWebzineid(), orderId)
    }
    /**
     * Pay an order
     * @param orderId
     * @param sectionId
     * @param listener
     */
    fun payOrderPaypal(
            orderId: String?,
            sectionId: String?,
            listener: CommerceAPIManagerListener<GBPaymentResponse>
    ) {
        // Generate payment body
        val body = JSONObject()
        // Create API URL
        val createPaymentUrl = getPaypalCreatePaymentURL(orderId)
        // Body --> Target action
        try {
            // The ids are appended as is: orderId "42" and sectionId "7" give base +
            // "?orderId=42&sectionId=7". A null id appears as the text "null".
            body.put(
                    "return_url",
                    CommerceAPIUtils.getCommercePaymentBaseUrl() + "?orderId=" + orderId + "&sectionId=" + sectionId
            )

        } catch (e: Exception) {
            // A failure here is only logged, and the request is still sent with whatever the body
            // holds.
            GBLog.e(TAG, e!!.message, e)
        }

        // Execute request
        GBThreadPoolExecutor.instance().execute(
                PayOrderPaypalTask(
                        body,
                        listener,
                        createPaymentUrl,
                        Request.Method.POST,
                        createPaymentUrl
                )
        )
    }

    private fun getPaypalExecutePaymentURL(orderId: String?): String {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(COMMERCE_GET_PAYPAL_EXECUTEPAYMENT, Settings.getWebzineid(), orderId)
    }

    /**
     * Post an paypal Transation for an order
     *
     * @param orderId order id
     * @param payerId  payer id Paypal
     * @param paymentId payment ID Paypal
     * @param listener Callback which contains request result
     */
    fun postPaypalExecutePayment(
            orderId: String?,
            payerId: String?,
            paymentId: String?,
            listener: CommerceAPIManagerListener<GBPaymentResponse>
    ) {
        val executePaymentUrl =  getPaypalExecutePaymentURL(orderId)
        val body = JSONObject()
        try {
            // With org.json, putting a null value removes the key, so a null payerId or paymentId
            // is left out of the body.
            body.put("payer_id", payerId)
            body.put("payment_id", paymentId)
        } catch (e: Exception) {
            GBLog.e(TAG, e!!.message, e)
        }

        // Execute request
        GBThreadPoolExecutor.instance().execute(
                PostPaypalExecutePaymentTask(
                        body,
                        listener,
                        executePaymentUrl,
                        Request.Method.POST,
                        executePaymentUrl
                )
        )
    }

}
