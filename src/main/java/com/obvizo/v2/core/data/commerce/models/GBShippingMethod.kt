package com.obvizo.v2.core.data.commerce.models

/** A way to deliver an order, as the backend offers it: its title with its price, and the slot chosen for it. */
class GBShippingMethod(
    val id: String,
    val shippingType: ShippingType = ShippingType.UNKNOWN,
    val titleWithPrice: String = "",
    val descriptionWithDelivery: String? = null,
    val selectedDeliverySlot: GBDeliverySlots? = null
) {

    /** Carriers deliver without slots; a delivery or a pickup happens in a chosen slot. */
    enum class ShippingType { TRANSPORT, DELIVERY, PICKUP, UNKNOWN }
}
