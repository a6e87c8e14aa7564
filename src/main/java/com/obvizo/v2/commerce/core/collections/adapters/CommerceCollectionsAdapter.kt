/*
 * Fills a recycler list with the shop's collections. On creation the adapter subscribes to the
 * repository's collections LiveData, asks the repository to load them, and sends taps to the
 * product list of the tapped collection. Each collection gets a classic or a visual indicator,
 * picked from the section's design setting.
 */
package com.obvizo.v2.commerce.core.collections.adapters

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.catalog.list.activities.CatalogProductListActivity
import com.obvizo.v2.commerce.core.collections.indicators.CollectionClassicIndicator
import com.obvizo.v2.commerce.core.collections.indicators.CollectionVisualIndicator
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.data.commerce.models.GBCollection
import com.obvizo.v2.data.Settings

/** The shop's collections, as classic or visual cells by the section's design; a tap opens the collection's products. */
class CommerceCollectionsAdapter(context: Context, sectionId: String) : GBBaseRecyclerAdapter<GBCollection>(context, sectionId) {

    init {
        val repository = CommerceRepository.getInstance()
        // The context must also be a LifecycleOwner, or this cast throws; each emitted list
        // replaces the shown one because clear is true.
        repository.collections.observe(context as LifecycleOwner) { addListData(it, true) }
        repository.loadCollections()
        setOnClickRecyclerAdapterViewListener { _, indicator, _ ->
            CatalogProductListActivity.startActivity(context, sectionId, indicator.objectData as GBCollection)
        }
    }

    /**
     * Any design other than exactly "visual", including none, falls back to classic cells.
     */
    override fun createIndicator(data: GBCollection): GBRecyclerViewIndicator<*, *, *> =
        if (Settings.getSectionDesign(mSectionId) == DESIGN_VISUAL) CollectionVisualIndicator(data) else CollectionClassicIndicator(data)

    companion object {
        const val DESIGN_VISUAL = "visual"
    }
}
