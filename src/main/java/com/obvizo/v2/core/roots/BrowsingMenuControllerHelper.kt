package com.obvizo.v2.core.roots

import android.content.Context
import com.obvizo.v2.core.data.links.GBLinksManager

/** Actions on the root menu. */
object BrowsingMenuControllerHelper {

    /** Brings the root back, showing the first section. */
    @JvmStatic
    fun sendOpenFirstSectionAction(context: Context?) {
        GBLinksManager.instance().navigateToRoot(context)
    }
}
