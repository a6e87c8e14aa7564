/*
 * Checks a field's text as an email address with the platform's email pattern, where matches()
 * needs the whole text to fit.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators

import android.util.Patterns
import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator

/** Accepts an email address, such as "ann@example.com". */
class GBEmailInputValidator : GBUIInputValidator {

    override fun isInputValid(text: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(text).matches()
}
