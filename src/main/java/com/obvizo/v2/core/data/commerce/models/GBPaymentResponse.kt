package com.obvizo.v2.core.data.commerce.models

import java.io.Serializable

/** The backend's reply to a payment: the order it made, the buyer's email and how it went. */
class GBPaymentResponse(val orderNum: String, val email: String, val status: PaymentStatus) : Serializable {

    enum class PaymentStatus { SUCCESS, OFFLINEPAYMENT, FAILED }
}
