package com.obvizo.v2.core.data.commerce.models

/** A product of the shop: its collections, its variants and the options that tell them apart. */
class GBProduct(
    val id: String,
    val title: String?,
    val collections: List<String>?,
    val variants: List<GBVariant>?,
    val options: List<Option>?
) {
    fun getCollectionIdFromIndex(index: Int): Any? = collections?.getOrNull(index)

    /** An option of the product, such as a size, with the values its variants take. */
    class Option(val name: String, val values: List<String>)
}
