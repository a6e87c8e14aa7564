package com.obvizo.gbuikit.components.edittext.validators

/** A rule an input text must follow. */
interface GBUIInputValidator {

    fun isInputValid(text: String): Boolean
}
