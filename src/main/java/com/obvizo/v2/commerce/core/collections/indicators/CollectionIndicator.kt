/*
 * Shared binding for both collection cell types: subclasses create and style the view, while
 * refreshCell writes the collection's title and starts loading its image each time a cell is
 * bound.
 */
package com.obvizo.v2.commerce.core.collections.indicators

import android.view.View
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBCollection
import com.obvizo.v2.core.data.images.GBImageLoader

/** A collection in a cell of the collections list: the cell shows its title and its image. */
abstract class CollectionIndicator<V : View, P>(collection: GBCollection) : GBRecyclerViewIndicator<V, GBCollection, P>(collection) {

    /**
     * Both cell views need a GBTextView with id view_title and a GBImageView with id view_image,
     * because the lookup goes by id and not by cell type.
     */
    override fun refreshCell(holder: GBRecyclerViewHolder<V>, adapter: GBBaseRecyclerAdapter<*>?, parameters: P, position: Int, listViewScrollState: Int) {
        holder.view.findViewById<GBTextView>(R.id.view_title).text = objectData.title
        GBImageLoader.init().displayInto(holder.view.findViewById<GBImageView>(R.id.view_image)).url(objectData.image).loadImage()
    }
}
