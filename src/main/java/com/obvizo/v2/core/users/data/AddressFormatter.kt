package com.obvizo.v2.core.users.data

import com.obvizo.v2.core.common.utils.Utils

/** Formats an address for display, one part a line: name, company, street, extra, zip and city, state and country. */
object AddressFormatter {

    @JvmStatic
    fun getFormattedAddress(address: GBCustomerAddress): String = listOf(
        "${address.firstName ?: ""} ${address.lastName ?: ""}".trim(),
        address.company,
        address.street,
        address.extra,
        "${address.zipcode ?: ""} ${address.city ?: ""}".trim(),
        listOf(address.stateLabel, address.countryLabel).filter { Utils.isStringValid(it) }.joinToString(", ")
    ).filter { Utils.isStringValid(it) }.joinToString("\n")
}
