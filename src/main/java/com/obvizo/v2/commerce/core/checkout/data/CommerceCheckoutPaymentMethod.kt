package com.obvizo.v2.commerce.core.checkout.data

import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo

/** The payment choice of the checkout. */
class CommerceCheckoutPaymentMethod(var selectedPaymentMethod: GBPaymentServicesInfo.PaymentType? = GBPaymentServicesInfo.PaymentType.UNKNOWN)
