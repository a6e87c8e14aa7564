package com.obvizo.v2.core.data.commerce.models

/** A variant of a product: its price, its stock (-1 for no limit) and its option values. */
class GBVariant(
    val id: String,
    val product: GBProduct,
    val media: GBMedia?,
    val price: Double,
    val compareAt: Double,
    val stock: Int,
    val option_values: List<OptionValue>
) {
    fun hasStock(): Boolean = stock != 0

    /** The value the variant takes for one option of its product. */
    class OptionValue(val name: String, val value: String)
}
