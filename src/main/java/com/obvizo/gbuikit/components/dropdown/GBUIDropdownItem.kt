package com.obvizo.gbuikit.components.dropdown

/** An item of a dropdown: the value it shows and reports when picked. */
class GBUIDropdownItem(val value: String)
