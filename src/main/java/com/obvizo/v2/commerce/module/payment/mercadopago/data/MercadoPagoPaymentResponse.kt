package com.obvizo.v2.commerce.module.payment.mercadopago.data

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse

/** The result of a MercadoPago payment for the checkout: the payment reply, or an error text. */
class MercadoPagoPaymentResponse {

    var paymentResponse: CommerceAPIResponse<GBPaymentResponse>? = null
        private set
    var errorMessage: String? = null
        private set

    fun setPaymentResponse(response: CommerceAPIResponse<GBPaymentResponse>) {
        paymentResponse = response
    }

    fun setErrorMessage(message: String) {
        errorMessage = message
    }
}
