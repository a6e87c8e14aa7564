/*
 * Wraps a single GBButtonIcon, created only through startHelperButton because the constructor is
 * private, and forwards level styling to the button itself.
 */
package com.obvizo.v2.core.common.views.buttons

import com.obvizo.v2.core.data.models.settings.GBSettingsButton

/** Styles one GBButtonIcon from settings buttons. */
class GBButtonGlobalStyleHelper private constructor(private val button: GBButtonIcon) {

    fun styleButtonWithLevel(level: Int, settings: GBSettingsButton?) {
        button.styleButtonWithLevel(level, settings)
    }

    companion object {
        @JvmStatic
        fun startHelperButton(button: GBButtonIcon): GBButtonGlobalStyleHelper = GBButtonGlobalStyleHelper(button)
    }
}
