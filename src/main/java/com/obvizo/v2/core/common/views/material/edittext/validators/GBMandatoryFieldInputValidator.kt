package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator

/** Accepts a text that holds more than white space, as a required field must. */
class GBMandatoryFieldInputValidator : GBUIInputValidator {

    override fun isInputValid(text: String): Boolean = text.isNotBlank()
}
