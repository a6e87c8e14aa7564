package com.obvizo.v2.core.data.commerce.models

/** The shopping bag: its lines and the subtotal the backend computed. */
class GBBag(val items: List<GBBagVariant>?, val subtotalValue: Double?) {

    /** Whether the bag can take one more of the variant: true unless its line holds the whole stock. */
    fun hasVariantMoreStock(variantId: String): Boolean {
        val line = items?.firstOrNull { it.variant.id == variantId } ?: return true
        return line.variant.stock == -1 || line.quantity < line.variant.stock
    }
}
