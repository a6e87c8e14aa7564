package com.obvizo.v2.core.common.utils.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient

/** UI helpers: colours, sizes of the screen, drawables, animations. */
object UiUtils {

    /** The colour with its alpha multiplied by opacity (0 to 1). */
    @JvmStatic
    fun addOpacity(color: Int, opacity: Float): Int =
        Color.argb((Color.alpha(color) * opacity.coerceIn(0f, 1f)).toInt(), Color.red(color), Color.green(color), Color.blue(color))

    @JvmStatic
    fun createColoredDrawable(d: Drawable?, color: Int): Drawable? =
        d?.mutate()?.apply { colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) }

    @JvmStatic
    fun getScreenWidth(context: Context?): Int = (context?.resources ?: Resources.getSystem()).displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = (context?.resources ?: Resources.getSystem()).displayMetrics.heightPixels

    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int = (24 * (context?.resources ?: Resources.getSystem()).displayMetrics.density).toInt()

    /** Pixels of the screen for a size in dp. */
    @JvmStatic
    fun convertDpToPixel(dp: Float): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)

    /** Pixels of the context's screen for a size in dp. */
    @JvmStatic
    fun convertDpToPixel(dp: Float, context: Context): Int = Math.round(dp * context.resources.displayMetrics.density)

    /** A filled rectangle with a 1dp border and rounded corners of the radius (px). */
    @JvmStatic
    fun createRectangleBackground(fillColor: Int, radius: Int, borderColor: Int): Drawable = GradientDrawable().apply {
        setColor(fillColor)
        cornerRadius = radius.toFloat()
        setStroke(convertDpToPixel(1f), borderColor)
    }

    /** A 20dp radio circle: filled with the colour, or with the selected colour while selected; bordered with the border colour. */
    @JvmStatic
    fun generateRadioButtonStyle(color: Int, selectedColor: Int, borderColor: Int): Drawable = StateListDrawable().apply {
        fun circle(fill: Int) = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(fill)
            setStroke(convertDpToPixel(2f), borderColor)
            setSize(convertDpToPixel(20f), convertDpToPixel(20f))
        }
        addState(intArrayOf(android.R.attr.state_selected), circle(selectedColor))
        addState(intArrayOf(), circle(color))
    }

    /** A transparent box with a 1dp border of the colour. */
    @JvmStatic
    fun generateBackgroundBorder(context: Context, color: Int): Drawable = GradientDrawable().apply {
        setStroke(context.resources.displayMetrics.density.toInt().coerceAtLeast(1), color)
    }

    /** The gradient as a background; null when it has fewer than two colours. */
    @JvmStatic
    fun generateGradientBackground(gradient: GBSettingsGradient): Drawable? = gradient.generateDrawable()

    /** Shakes the view sideways for half a second, as a field in error does. */
    @JvmStatic
    fun shake(view: View) {
        view.startAnimation(TranslateAnimation(0f, 10 * view.resources.displayMetrics.density, 0f, 0f).apply {
            duration = 500
            interpolator = CycleInterpolator(4f)
        })
    }
}
