/*
 * Lists a collection's products under a navbar titled with the collection's title. startActivity
 * packs the section id, the collection id and the title into the intent. onCreate reads them back,
 * aligns the title by the section's navbar setting, hands both ids to CatalogProductsAdapter and
 * asks the repository to load the bag.
 */
package com.obvizo.v2.commerce.core.catalog.list.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogProductsAdapter
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.navbar.NavbarSettings
import com.obvizo.v2.core.data.commerce.models.GBCollection
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign
import com.nexolife.nancyamancio.GBCommerceModule.R

/** The products of a collection, opened by a tap on the collection, under its title; each cell has a quick-buy button. */
class CatalogProductListActivity : GBNavbarActivity() {

    override fun isNavbarCollapsed() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.commerce_collection_list)
        // An intent without the section id or collection id throws here, so startActivity, which
        // sets both, is the way to open this screen.
        val sectionId = intent.getStringExtra(EXTRA_SECTION_ID)!!
        // The title is centered only when the section's setting is CENTER.
        navbar.setTitle(intent.getStringExtra(EXTRA_TITLE), NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(sectionId) == HorizontalAlign.CENTER)
        val list = findViewById<GBRecyclerView>(R.id.view_list)
        // Top padding equal to the navbar's height keeps the first cell from starting under the
        // navbar, which isNavbarCollapsed keeps expanded.
        list.setPadding(0, navbar.navBarHeight, 0, 0)
        list.setGBAdapter(CatalogProductsAdapter(this, sectionId, intent.getStringExtra(EXTRA_COLLECTION_ID)!!))
        // The quick-buy buttons follow the bag's stock.
        CommerceRepository.getInstance().loadCommerceBag()
    }

    companion object {
        private const val EXTRA_SECTION_ID = "sectionId"
        private const val EXTRA_COLLECTION_ID = "collectionId"
        private const val EXTRA_TITLE = "title"

        /**
         * Lets Java callers write CatalogProductListActivity.startActivity without going through
         * Companion.
         */
        @JvmStatic
        fun startActivity(context: Context, sectionId: String, collection: GBCollection) {
            context.startActivity(Intent(context, CatalogProductListActivity::class.java)
                .putExtra(EXTRA_SECTION_ID, sectionId).putExtra(EXTRA_COLLECTION_ID, collection.id).putExtra(EXTRA_TITLE, collection.title))
        }
    }
}
