/*
 * Builds a vertical page holding one horizontal, snapping RecyclerView for each widget id listed
 * for the section. Each list has its own adapter, fed by observing the repository's products for
 * that widget's collection id; every emission swaps in the products' first variants and redraws
 * the list. Cells take their fonts and margins from the widget's settings, and a cell's button
 * starts the product detail screen for the bound variant within this section.
 */
package com.obvizo.v2.core.widgets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogSlideshowCell
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ThumbFormat

/**
 * A widgets section: per widget entry of the section's settings, a slideshow of the products of the
 * widget's collection, one slide per product (image, title, price), whose button opens the product.
 */
class WidgetsSectionFragment : SimpleNavbarFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val context = requireContext()
        val page = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The top padding equals the navbar height, so the first slideshow starts below that
            // band.
            setPadding(0, mNavbar.navBarHeight, 0, 0)
        }
        for (widgetId in Settings.getGbsettingsSectionsWidgetsIds(mSectionId)) {
            val adapter = SlideshowAdapter(mSectionId, widgetId)
            val slides = RecyclerView(context).apply {
                id = R.id.view_recycler_view
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                this.adapter = adapter
            }
            // Scrolling then settles on one slide at a time.
            PagerSnapHelper().attachToRecyclerView(slides)
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            page.addView(slides, LinearLayout.LayoutParams(-1, -2))
            // Observed with the view's lifecycle, so updates stop once the view is destroyed;
            // products with a null or empty variant list are dropped, so three products with one
            // lacking variants give two slides.
            CommerceRepository.getInstance().getCollectionProducts(WidgetsSettings.getGbsettingsWidgetsCollectionid(widgetId)).observe(viewLifecycleOwner) { products ->
                adapter.variants = products.mapNotNull { it.variants?.firstOrNull() }
            }
        }
        // If the content view is null the page is never attached, and the view is returned without
        // slides.
        getContentView()?.addView(page)
        return view
    }

    /** The slides of a widget, each showing a product by its first variant. */
    private class SlideshowAdapter(private val sectionId: String, private val widgetId: String) : RecyclerView.Adapter<SlideshowAdapter.Holder>() {

        var variants: List<GBVariant> = emptyList()
            set(value) {
                field = value
                // The whole list is redrawn, since the new list is not compared with the old one.
                notifyDataSetChanged()
            }

        class Holder(val cell: WCatalogSlideshowCell) : RecyclerView.ViewHolder(cell)

        override fun getItemCount() = variants.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val cell = WCatalogSlideshowCell(parent.context)
            cell.layoutParams = RecyclerView.LayoutParams(-2, -2)
            // The widget's settings are read again for every new cell, not cached in the adapter.
            cell.initUI(WCatalogSlideshowCell.CatalogSlideshowCellUIparams().generateWidgetParameters(sectionId, widgetId))
            return Holder(cell)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val variant = variants[position]
            holder.cell.getViewTextTitle().text = variant.product.title
            holder.cell.getViewTextSubtitle().text = CommerceUtils.getFormattedPrice(variant.price)
            GBImageLoader.init().displayInto(holder.cell.getViewImageThumbnail()).url(variant.media?.getMediaUrl(ThumbFormat.SQUARE, CommonConstants.ImageSize.ORIGINAL)).loadImage()
            // The listener is set on each bind, so a recycled cell opens the variant it now shows.
            holder.cell.getViewButton().setOnClickListener {
                CatalogProductDetailActivity.startActivity(it.context, CatalogProductDetailActivity.ProductDetailsDataExtra(variant.id, variant.product.id, sectionId), false, true)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(sectionId: String, sectionPosition: Int) = WidgetsSectionFragment().apply { createBundle(sectionId, sectionPosition) }
    }
}
