package com.obvizo.v2.core.common.views.material.edittext.validators

import android.util.Patterns
import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator

/** Accepts a web address, with or without its scheme, such as "example.com/shop". */
class GBWebsiteInputValidator : GBUIInputValidator {

    override fun isInputValid(text: String): Boolean = Patterns.WEB_URL.matcher(text).matches()
}
