/*
 * Checks a field's text as a phone number with the platform's phone pattern, where matches() needs
 * the whole text to fit.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators

import android.util.Patterns
import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator

/** Accepts a phone number, such as "+33 1 23 45 67 89". */
class GBPhoneNumberInputValidator : GBUIInputValidator {

    override fun isInputValid(text: String): Boolean = Patterns.PHONE.matcher(text).matches()
}
