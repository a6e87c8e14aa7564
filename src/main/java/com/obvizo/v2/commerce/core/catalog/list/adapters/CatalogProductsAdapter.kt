/*
 * Observes the repository's product list for one collection and feeds it to the base adapter as
 * variants, with one indicator per variant.
 */
package com.obvizo.v2.commerce.core.catalog.list.adapters

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.catalog.list.indicators.CatalogProductIndicator
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.data.commerce.models.GBVariant

/** The products of a collection, each shown by its first variant. */
class CatalogProductsAdapter(context: Context, sectionId: String, collectionId: String) : GBBaseRecyclerAdapter<GBVariant>(context, sectionId) {

    init {
        // The context must be a LifecycleOwner, such as the list activity, so the observation ends
        // with it. Products whose variants are null or empty are dropped, so the list can be
        // shorter than the collection.
        CommerceRepository.getInstance().getCollectionProducts(collectionId).observe(context as LifecycleOwner) { products ->
            addListData(products.mapNotNull { it.variants?.firstOrNull() }, true)
        }
    }

    override fun createIndicator(data: GBVariant): GBRecyclerViewIndicator<*, *, *> = CatalogProductIndicator(data)
}
