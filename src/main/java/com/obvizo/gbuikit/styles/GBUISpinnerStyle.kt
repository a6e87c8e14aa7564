package com.obvizo.gbuikit.styles

/**
 * The look of a gbuikit spinner: the padding around its value, whether the value is centred, the
 * value's maximum width in ems (0 for none) and the corners of its border (null for no border).
 */
class GBUISpinnerStyle {

    var contentPadding = GBUIPadding(24, 16, 24, 16)
    var centerContent = false
    var valueMaxEms = 0
    var borderType: BorderType? = null

    enum class BorderType { SQUARE, ROUNDED, SQUAREROUNDED }
}
