package com.obvizo.v2.core.data.links

import android.content.Context
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity

/** Opens an app section by its id, over the current screen. */
object GBLinkNavigationController {

    @JvmStatic
    fun openSectionNavigation(context: Context, sectionId: String) {
        AbsRootBrowsingActivity.startActivity(context, sectionId, 0)
    }
}
