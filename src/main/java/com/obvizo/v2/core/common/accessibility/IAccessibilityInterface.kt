package com.obvizo.v2.core.common.accessibility

/** A screen that tells accessibility services its title. */
interface IAccessibilityInterface {
    fun getScreenTitleForAccessibility(): String
}
