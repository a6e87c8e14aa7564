package com.obvizo.gbuikit.styles

/** A colour (ARGB) given to a gbuikit widget. */
class GBUIColor(val color: Int)
