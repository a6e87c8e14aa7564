package com.obvizo.v2.commerce.core.utils

import com.obvizo.v2.core.data.commerce.models.GBGeoRegion

/** Lookups over the country and state lists of the checkout forms. */
object ShippingUtils {

    @JvmStatic
    fun getCountryNameByCode(regions: List<GBGeoRegion>?, code: String?): String? =
        regions?.firstOrNull { it.countryCode == code }?.countryName

    @JvmStatic
    fun getCountriesNameList(regions: List<GBGeoRegion>?): List<String> = regions?.map { it.countryName } ?: emptyList()

    /** The position of a state code in the list, or -1. */
    @JvmStatic
    fun getIndexOfStateCode(states: List<GBGeoRegion>, code: String): Int = states.indexOfFirst { it.regionCode == code }
}
