package com.obvizo.gbuikit.styles

/** A colour (ARGB) given to gbuikit widgets. */
class GBUIColor(val color: Int)
