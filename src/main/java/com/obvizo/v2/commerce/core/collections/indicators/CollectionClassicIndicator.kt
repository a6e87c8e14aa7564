/*
 * Builds the classic cell for one collection. getViewCell creates a CollectionListClassicView,
 * getUIParameters reads the section's collection-list design into UIParams, and initCell applies
 * those params to the cell; the title and image are filled in by CollectionIndicator.
 */
package com.obvizo.v2.commerce.core.collections.indicators

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.commerce.core.collections.views.CollectionListClassicView
import com.obvizo.v2.core.data.commerce.models.GBCollection
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.SettingsConstants.ThumbFormat

/** A collection in a classic cell: its title beside its thumbnail. */
class CollectionClassicIndicator(collection: GBCollection) :
    CollectionIndicator<CollectionListClassicView, CollectionListClassicView.UIParams>(collection) {

    /**
     * -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the cell spans the list's width and is as
     * tall as its content.
     */
    override fun getViewCell(context: Context, parent: ViewGroup): CollectionListClassicView =
        CollectionListClassicView(context).apply { layoutParams = RecyclerView.LayoutParams(-1, -2) }

    override fun initCell(holder: GBRecyclerViewHolder<CollectionListClassicView>, parameters: CollectionListClassicView.UIParams) {
        holder.view.initUI(parameters)
    }

    override fun getUIParameters(sectionId: String): CollectionListClassicView.UIParams = CollectionListClassicView.UIParams().apply {
        val design = DesignType.COMMERCE_COLLECTIONLIST
        titleFont = DesignSettings.getGbsettingsSectionsDesignCelltitlefont(sectionId, design)
        separatorColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, design)
        // A section with no thumbnail format set gets square thumbnails.
        thumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, design) ?: ThumbFormat.SQUARE
    }
}
