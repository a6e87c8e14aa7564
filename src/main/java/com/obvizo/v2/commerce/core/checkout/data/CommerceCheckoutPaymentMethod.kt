package com.obvizo.v2.commerce.core.checkout.data

import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.users.data.GBCustomerSource
import com.stripe.android.model.Card

/** The payment choice of the checkout: the service, and for a card payment the card typed or the saved card. */
class CommerceCheckoutPaymentMethod(var selectedPaymentMethod: GBPaymentServicesInfo.PaymentType? = GBPaymentServicesInfo.PaymentType.UNKNOWN) {
    var card: Card? = null
    var customerSource: GBCustomerSource? = null
}
