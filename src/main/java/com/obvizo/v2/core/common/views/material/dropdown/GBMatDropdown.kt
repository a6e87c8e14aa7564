package com.obvizo.v2.core.common.views.material.dropdown

import android.content.Context
import android.util.AttributeSet
import com.obvizo.gbuikit.material.dropdown.GBUIMatDropdown

/** The project's dropdown (the quick-buy quantity and the product options), on the gbuikit one. */
class GBMatDropdown(context: Context?, attrs: AttributeSet?) : GBUIMatDropdown(context, attrs)
