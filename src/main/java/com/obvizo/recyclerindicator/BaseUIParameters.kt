package com.obvizo.recyclerindicator

/** The base of the per-cell and per-view UI parameter classes. */
open class BaseUIParameters
