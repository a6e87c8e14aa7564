package com.obvizo.v2.core.common.navbar

import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign

/** Navbar settings of a section, from the settings asset. */
object NavbarSettings {

    @JvmStatic
    fun getGbsettingsSectionsNavbarHorizontalalign(sectionId: String): HorizontalAlign =
        Settings.getSectionString(sectionId, "navbar_horizontalalign")?.let { HorizontalAlign.valueOf(it) } ?: HorizontalAlign.LEFT
}
