package com.obvizo.v2.core.users.data

import com.stripe.android.model.Card

/** A card saved at the card-payment service: its card. */
class GBCustomerSource(val card: Card?)
