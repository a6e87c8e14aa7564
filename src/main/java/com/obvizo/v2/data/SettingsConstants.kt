package com.obvizo.v2.data

import android.view.Gravity

/** The enums that values of the settings asset are read into, by their names. */
class SettingsConstants {

    enum class ModuleType { COMMERCE_COLLECTIONS, COMMERCE_BAG, FORM, WIDGETS, USER_ORDERS }

    enum class HorizontalAlign(val gravityRTL: Int) {
        LEFT(Gravity.START), CENTER(Gravity.CENTER_HORIZONTAL), RIGHT(Gravity.END)
    }

    enum class ThumbFormat { SQUARE, PORTRAIT, CIRCLE }

    enum class EffectImage { NONE, GRADIENT, OPACITY, BLUR }

    enum class ButtonStyleV2 { SQUARE, ROUNDED, SQUARE_ROUNDED, NONE }

    /** The type of a form field: the text types of GBMatFieldBasic, then one type per other field. */
    enum class FormsFieldType { EMAIL, NAME, WEBSITE, NUMBER, PHONE, TEXTLONG, TEXT, PRICE, DROPDOWN, ADDRESS, RADIO, CHECKBOXES, FILE, BREAK }
}
