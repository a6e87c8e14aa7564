package com.obvizo.v2.core.data.commerce.models

import java.io.Serializable

/**
 * The backend's reply to a payment: the order it made, the buyer's email and how it went. The
 * start of a payment on an outside page replies with that page's URL only.
 */
class GBPaymentResponse(val orderNum: String, val email: String, val status: PaymentStatus) : Serializable {

    /** The outside payment page to send the buyer to. */
    var checkoutUrl: String? = null

    enum class PaymentStatus { SUCCESS, OFFLINEPAYMENT, FAILED }
}
