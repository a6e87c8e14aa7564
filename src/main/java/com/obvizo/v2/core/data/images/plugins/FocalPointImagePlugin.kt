package com.obvizo.v2.core.data.images.plugins

import android.graphics.Matrix
import android.widget.ImageView

/**
 * Makes a loaded image fill its view, cropped around a focal point given as fractions of the
 * image's width and height (the centre by default). A view not yet laid out crops around the centre.
 */
class FocalPointImagePlugin(private val focusX: Float = 0.5f, private val focusY: Float = 0.5f) {

    fun apply(view: ImageView) {
        val image = view.drawable ?: return
        val width = image.intrinsicWidth.toFloat()
        val height = image.intrinsicHeight.toFloat()
        if (view.width == 0 || view.height == 0 || width <= 0 || height <= 0) {
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            return
        }
        val scale = maxOf(view.width / width, view.height / height)
        val dx = (view.width / 2f - focusX * width * scale).coerceIn(view.width - width * scale, 0f)
        val dy = (view.height / 2f - focusY * height * scale).coerceIn(view.height - height * scale, 0f)
        view.scaleType = ImageView.ScaleType.MATRIX
        view.imageMatrix = Matrix().apply { setScale(scale, scale); postTranslate(dx, dy) }
    }
}
