package com.obvizo.v2.core.data.links

import android.content.Context
import android.content.Intent
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity

/** App navigation. */
class GBLinksManager private constructor() {

    /** Brings back the root, on its first section, closing the screens above it. */
    fun navigateToRoot(context: Context?) {
        AbsRootBrowsingActivity.startActivity(context ?: GBApplication.getAppContext(), null,
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    companion object {
        private val sInstance = GBLinksManager()

        @JvmStatic
        fun instance(): GBLinksManager = sInstance
    }
}
