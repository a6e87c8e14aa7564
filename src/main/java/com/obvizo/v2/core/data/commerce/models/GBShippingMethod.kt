package com.obvizo.v2.core.data.commerce.models

/** A way to deliver an order. */
class GBShippingMethod(val id: String? = null)
