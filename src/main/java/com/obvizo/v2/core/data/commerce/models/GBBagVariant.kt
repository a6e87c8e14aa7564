package com.obvizo.v2.core.data.commerce.models

/** One line of the bag: a variant and its quantity. */
class GBBagVariant(val variant: GBVariant, var quantity: Int)
