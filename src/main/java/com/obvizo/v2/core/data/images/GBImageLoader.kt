package com.obvizo.v2.core.data.images

import android.widget.ImageView
import com.android.volley.toolbox.ImageRequest
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.data.GBRequestQueue
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin

/** Loads an image URL into a GBImageView: init(), then displayInto, url, any plugins and loadImage. */
class GBImageLoader private constructor() {

    private var mView: GBImageView? = null
    private var mUrl: String? = null
    private val mPlugins = mutableListOf<FocalPointImagePlugin>()

    fun displayInto(view: GBImageView): GBImageLoader = apply { mView = view }

    fun url(url: String?): GBImageLoader = apply { mUrl = url }

    /** A plugin applied to the view once the image is in it. */
    fun addImagePlugin(plugin: FocalPointImagePlugin): GBImageLoader = apply { mPlugins.add(plugin) }

    fun loadImage() {
        val view = mView ?: return
        val url = mUrl ?: return
        GBRequestQueue.instance().add(ImageRequest(url, { view.setImageBitmap(it); mPlugins.forEach { p -> p.apply(view) } }, 0, 0, ImageView.ScaleType.CENTER_CROP, null, null))
    }

    companion object {
        @JvmStatic
        fun init(): GBImageLoader = GBImageLoader()
    }
}
