package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator

/** Accepts a text of at least one character. */
class GBNotEmptyInputValidator<T : CharSequence> : GBUIInputValidator {

    override fun isInputValid(text: String): Boolean = text.isNotEmpty()
}
