package com.obvizo.v2.core.data.content

import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import com.obvizo.v2.GBApplication

/** Content helpers: the app's drawables. */
class DataManager {

    companion object {
        /** A drawable of the app's resources, vector or not. */
        @JvmStatic
        fun getVectorDrawableFromResource(resId: Int): Drawable? = AppCompatResources.getDrawable(GBApplication.getAppContext(), resId)
    }
}
