/*
 * Builds the visual cell for one collection. getViewCell creates a CollectionListVisualView,
 * getUIParameters reads the title font and image effect settings of the section's collection-list
 * design, and initCell applies them; the title and image are bound by CollectionIndicator.
 */
package com.obvizo.v2.commerce.core.collections.indicators

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.commerce.core.collections.views.CollectionListVisualView
import com.obvizo.v2.core.data.commerce.models.GBCollection
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType

/** A collection in a visual cell: its title over its full-width image and effect. */
class CollectionVisualIndicator(collection: GBCollection) :
    CollectionIndicator<CollectionListVisualView, CollectionListVisualView.UIParams>(collection) {

    /**
     * The cell spans the list's width (-1, MATCH_PARENT) and wraps its content's height (-2,
     * WRAP_CONTENT).
     */
    override fun getViewCell(context: Context, parent: ViewGroup): CollectionListVisualView =
        CollectionListVisualView(context).apply { layoutParams = RecyclerView.LayoutParams(-1, -2) }

    override fun initCell(holder: GBRecyclerViewHolder<CollectionListVisualView>, parameters: CollectionListVisualView.UIParams) {
        holder.view.initUI(parameters)
    }

    /**
     * No fallback is put on the effect values here, unlike the classic cell's thumbnail format, so
     * they reach the view as the settings give them.
     */
    override fun getUIParameters(sectionId: String): CollectionListVisualView.UIParams = CollectionListVisualView.UIParams().apply {
        val design = DesignType.COMMERCE_COLLECTIONLIST
        titleFont = DesignSettings.getGbsettingsSectionsDesignCelltitlefont(sectionId, design)
        effectImage = DesignSettings.getGbsettingsSectionsDesignEffectimage(sectionId, design)
        effectImageGradient = DesignSettings.getGbsettingsSectionsDesignEffectimagegradient(sectionId, design)
    }
}
