package com.obvizo.v2.core.users.data

/** Stand-in data of the customer at the card-payment service, which can't be had here: the default saved card. */
class GBCustomerStripeData(val defaultCustomerSource: GBCustomerSource?)
