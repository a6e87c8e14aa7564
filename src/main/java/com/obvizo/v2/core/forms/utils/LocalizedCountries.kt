package com.obvizo.v2.core.forms.utils

import java.text.Collator
import java.util.Locale

/** The countries of the ISO list, named in the device language, e.g. "Germany" or "Allemagne" for "DE". */
class LocalizedCountries private constructor(private val locale: Locale) {

    private val codesByName: Map<String, String> = Locale.getISOCountries().associateBy { Locale("", it).getDisplayCountry(locale) }

    /** The names in the alphabetical order of the device language. */
    val countryNamesSorted: List<String> = codesByName.keys.sortedWith(Collator.getInstance(locale))

    /** The ISO code of a country name, e.g. "DE"; "" for a name that is not in the list. */
    fun getCodeByCountryName(name: String?): String = codesByName[name] ?: ""

    companion object {
        private var sInstance: LocalizedCountries? = null

        /** The countries in the current device language; they are named again when it changes. */
        @JvmStatic
        fun getInstance(): LocalizedCountries = sInstance?.takeIf { it.locale == Locale.getDefault() }
            ?: LocalizedCountries(Locale.getDefault()).also { sInstance = it }
    }
}
