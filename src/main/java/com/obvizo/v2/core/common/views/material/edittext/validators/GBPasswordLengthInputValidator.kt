package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator

/** Accepts a password of at least minLength characters. */
class GBPasswordLengthInputValidator(private val minLength: Int) : GBUIInputValidator {

    fun validate(text: String): Boolean = text.length >= minLength

    override fun isInputValid(text: String): Boolean = validate(text)
}
