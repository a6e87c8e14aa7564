package com.obvizo.v2.core.common.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

/** The spinner of the dropdown fields. */
class GBSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatSpinner(context, attrs) {

    /** Events of the spinner's list, for the fields that want them. */
    interface OnSpinnerEventsListener
}
