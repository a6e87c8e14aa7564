package com.obvizo.v2.core.common.views

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView

/** The project's image view, with rounded corners. */
class GBImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    /** Rounds the corners: 0 gives a square, 1 a circle (the radius is a share of half the shorter side). */
    fun setImageRadius(radius: Float) {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius * minOf(view.width, view.height) / 2f)
            }
        }
        clipToOutline = radius > 0f
    }
}
