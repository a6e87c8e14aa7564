package com.obvizo.v2.core.roots

import android.content.Intent
import com.obvizo.v2.GBApplication
import android.content.Context
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity

/** Actions on the root menu. */
object BrowsingMenuControllerHelper {

    /** Brings the root back, showing the first section. */
    @JvmStatic
    fun sendOpenFirstSectionAction(context: Context?) {
        AbsRootBrowsingActivity.startActivity(context ?: GBApplication.getAppContext(), null,
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
