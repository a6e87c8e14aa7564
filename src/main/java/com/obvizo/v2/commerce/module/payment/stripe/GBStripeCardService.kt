package com.obvizo.v2.commerce.module.payment.stripe

import com.obvizo.v2.core.users.data.GBCustomerSource
import com.stripe.android.model.Card

/**
 * Stand-in for the card-payment service, which can't be had here. That service turns the card typed,
 * or the customer's saved card, into a one-time token that the backend charges. This one makes no
 * token, so every card payment is refused; only a test hands it a tokenizer.
 */
object GBStripeCardService {

    @JvmStatic
    var tokenizer: (Card?, GBCustomerSource?) -> String? = { _, _ -> null }

    /** The payment token of the card or saved card, or null when the service refuses it. */
    @JvmStatic
    fun createToken(card: Card?, source: GBCustomerSource?): String? = tokenizer(card, source)
}
