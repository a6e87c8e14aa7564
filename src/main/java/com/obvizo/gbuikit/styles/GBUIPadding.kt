package com.obvizo.gbuikit.styles

/** Paddings in pixels. */
class GBUIPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)
