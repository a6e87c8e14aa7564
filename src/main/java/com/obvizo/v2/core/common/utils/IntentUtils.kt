package com.obvizo.v2.core.common.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens links. */
object IntentUtils {

    /** Opens the URL in a browser. */
    @JvmStatic
    fun startInternalBrowser(context: Context, url: String?, sectionId: String?) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
