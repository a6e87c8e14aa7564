package com.obvizo.v2.core.data.content

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.data.images.GBImageLoader

/** Content helpers: the app's drawables and item images. */
class DataManager {

    /** Loads the image of an item into the view (a GBImageView; other views are left as they are). */
    fun loadItemImage(url: String?, target: ImageView, extra: Any?) {
        (target as? GBImageView)?.let { GBImageLoader.init().displayInto(it).url(url).loadImage() }
    }

    companion object {
        private val sInstance = DataManager()

        @JvmStatic
        fun instance() = sInstance

        /** A drawable of the app's resources, vector or not. */
        @JvmStatic
        fun getVectorDrawableFromResource(resId: Int): Drawable? = AppCompatResources.getDrawable(GBApplication.getAppContext(), resId)
    }
}
