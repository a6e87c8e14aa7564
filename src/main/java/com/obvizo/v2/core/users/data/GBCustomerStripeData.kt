package com.obvizo.v2.core.users.data

/** The customer's data at the card-payment service: the default saved card. */
class GBCustomerStripeData(val defaultCustomerSource: GBCustomerSource?)
