package com.obvizo.v2.core.common.views

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Stand-in for the maps service's map view, which can't be had here: a plain view that draws no
 * map; the pickup description under it says where the store is.
 */
class GBMapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun interface OnMapReadyCallback {
        fun onMapReady(map: Any?)
    }

    fun onCreate(savedInstanceState: Bundle?) {}

    /** There is no map to wait for. */
    fun getMapAsync(callback: OnMapReadyCallback) {}
}
