package com.obvizo.v2.core.data.commerce.models

/** One delivery time slot: its day (yyyy-MM-dd), its hours (HH:mm) and whether it can still be chosen. */
data class GBDeliverySlots(val date: String?, val startTime: String?, val endTime: String?, val available: Boolean?)
