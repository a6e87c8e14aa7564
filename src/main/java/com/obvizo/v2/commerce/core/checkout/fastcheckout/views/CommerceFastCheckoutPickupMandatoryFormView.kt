package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context

/** The company and VAT fields of a pickup order, as a list cell. */
class CommerceFastCheckoutPickupMandatoryFormView(context: Context?) : CommerceFastCheckoutMandatoryFormView(context)
