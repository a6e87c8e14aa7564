package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import com.obvizo.v2.core.common.activities.GBNavbarActivity

/** The checkout of the bag of a section. Its content comes with the checkout jobs. */
class CommerceCheckoutActivity : GBNavbarActivity() {

    override fun isNavbarCollapsed() = false

    companion object {
        const val EXTRA_SECTION_ID = "sectionId"

        /** The id of the checkout's banner messages. */
        const val checkoutBannerId = "checkout"

        @JvmStatic
        fun startActivity(context: Context, sectionId: String) {
            context.startActivity(Intent(context, CommerceCheckoutActivity::class.java).putExtra(EXTRA_SECTION_ID, sectionId))
        }
    }
}
