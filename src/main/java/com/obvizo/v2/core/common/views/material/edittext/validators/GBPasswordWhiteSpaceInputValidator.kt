/*
 * Rejects a password that holds any white-space character anywhere, such as "my pass"; an empty
 * text passes.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator

/** Accepts a password without white space. */
class GBPasswordWhiteSpaceInputValidator : GBUIInputValidator {

    override fun isInputValid(text: String): Boolean = text.none { it.isWhitespace() }
}
