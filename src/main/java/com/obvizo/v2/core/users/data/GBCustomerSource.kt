package com.obvizo.v2.core.users.data

import com.stripe.android.model.Card

/** Stand-in data of a card saved at the card-payment service, which can't be had here: its card. */
class GBCustomerSource(val card: Card?)
