package com.obvizo.v2.commerce.core.catalog.detail.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.obvizo.v2.commerce.core.common.quickbuy.fragments.QuickBuyPopupFragment
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.data.commerce.models.GBBagVariant

/** The product page. Here it shows the quick-buy popup of the product and variant it opens with, and closes with it. */
class CatalogProductDetailActivity : GBNavbarActivity() {

    override fun isNavbarCollapsed() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                if (f is QuickBuyPopupFragment && !isChangingConfigurations) finish()
            }
        }, false)
        if (savedInstanceState == null) {
            QuickBuyPopupFragment.newInstance(intent.getStringExtra(EXTRA_SECTION_ID).orEmpty(), intent.getStringExtra(EXTRA_PRODUCT_ID)!!, intent.getStringExtra(EXTRA_VARIANT_ID)!!)
                .show(supportFragmentManager, QuickBuyPopupFragment.TAG)
        }
    }

    /** What the page opens on; the variants are those it could page through, which this host does not. */
    class ProductDetailsDataExtra(val variantId: String, val productId: String, val sectionId: String?) {

        private var mVariants: List<GBBagVariant> = emptyList()

        fun setVariants(variants: List<GBBagVariant>): ProductDetailsDataExtra = apply { mVariants = variants }
    }

    companion object {
        private const val EXTRA_VARIANT_ID = "EXTRA_VARIANT_ID"
        private const val EXTRA_PRODUCT_ID = "EXTRA_PRODUCT_ID"
        private const val EXTRA_SECTION_ID = "SECTION_ID"

        /** Opens the page. The first commit never tells what the two flags mean; this host reads neither. */
        @JvmStatic
        fun startActivity(context: Context?, extra: ProductDetailsDataExtra, b1: Boolean, b2: Boolean) {
            context?.startActivity(Intent(context, CatalogProductDetailActivity::class.java)
                .putExtra(EXTRA_VARIANT_ID, extra.variantId).putExtra(EXTRA_PRODUCT_ID, extra.productId).putExtra(EXTRA_SECTION_ID, extra.sectionId))
        }
    }
}
