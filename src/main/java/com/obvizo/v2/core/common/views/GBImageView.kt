package com.obvizo.v2.core.common.views

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView

/** The project's image view, with rounded corners and, when enabled, a height that is a share of its width. */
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

    private var mPercentageEnabled = false

    /** The height as a share of the width, used while the percentage is enabled. */
    var verticalPercentageRatio: Float = 1f
        set(value) {
            field = value
            requestLayout()
        }

    fun setPercentageEnabled(enabled: Boolean) {
        mPercentageEnabled = enabled
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (mPercentageEnabled) setMeasuredDimension(measuredWidth, (measuredWidth * verticalPercentageRatio).toInt())
    }
}
