package com.obvizo.v2.commerce.core.utils

import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Delivery slots grouped by day, and their labels. */
object DeliverySlotsUtils {

    /** The day labels: today, tomorrow, or the date itself for later days. */
    enum class DayOfWeek(val value: String?) { TODAY("Today"), TOMORROW("Tomorrow") }

    private fun dayFormat() = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /** The slots by day label, in the order of the slots (days come sorted from the backend). */
    @JvmStatic
    fun getDeliverySlotsMap(slots: List<GBDeliverySlots>?, onlyAvailable: Boolean): HashMap<String, List<GBDeliverySlots>>? {
        if (slots == null) return null
        val map = LinkedHashMap<String, List<GBDeliverySlots>>()
        slots.filter { !onlyAvailable || it.available == true }.groupBy { getDayOfWeekFromDate(it.date) ?: "" }.forEach { (day, daySlots) -> map[day] = daySlots }
        return map
    }

    /** "Today", "Tomorrow", else the date as given. */
    @JvmStatic
    fun getDayOfWeekFromDate(date: String?): String? {
        if (date == null) return null
        val day = Calendar.getInstance()
        if (date == dayFormat().format(day.time)) return DayOfWeek.TODAY.value
        day.add(Calendar.DAY_OF_YEAR, 1)
        if (date == dayFormat().format(day.time)) return DayOfWeek.TOMORROW.value
        return date
    }

    @JvmStatic
    fun getTimeSlotString(slot: GBDeliverySlots): String = "${slot.startTime} - ${slot.endTime}"

    /** Same day and same hours. */
    @JvmStatic
    fun compareDeliverySlots(slot: GBDeliverySlots, other: GBDeliverySlots?): Boolean =
        other != null && slot.date == other.date && slot.startTime == other.startTime && slot.endTime == other.endTime

    /** The days that have at least one available slot. */
    @JvmStatic
    fun getDeliverySlotsDaysAvailable(map: HashMap<String, List<GBDeliverySlots>>?): Collection<String> =
        map?.filterValues { slots -> slots.any { it.available == true } }?.keys ?: emptySet()
}
