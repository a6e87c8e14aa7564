package com.obvizo.v2.core.data.commerce.models

/** A collection of the shop, as the commerce backend lists it. */
class GBCollection(val id: String, val title: String?, val image: String?)
