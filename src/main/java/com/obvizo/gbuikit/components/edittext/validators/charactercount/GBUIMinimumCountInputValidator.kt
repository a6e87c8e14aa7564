package com.obvizo.gbuikit.components.edittext.validators.charactercount

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator

/** Accepts a text of at least minCount characters; subclasses give the message of a refusal. */
open class GBUIMinimumCountInputValidator(private val minCount: Int) : GBUIInputValidator {

    override fun isInputValid(text: String): Boolean = text.length >= minCount

    open fun getErrorMessage(): String = ""
}
