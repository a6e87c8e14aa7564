/*
 * Binds one list cell to a variant and builds, per section, the UIParams that the cell's quick-buy
 * view receives. getUIParameters supplies the button design and a click callback. refreshCell
 * fills in the title, price and image, then passes those parameters and the variant to the
 * quick-buy view, which calls back on a tap. The callback either opens QuickBuyPopupFragment or
 * posts a one-unit add to the bag. It clears the container's loading state once the popup is shown
 * or the bag request answers.
 */
package com.obvizo.v2.commerce.core.catalog.list.indicators

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.nexolife.nancyamancio.GBCommerceModule.R
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.common.bagreminder.fragments.BagReminderFragment
import com.obvizo.v2.commerce.core.common.quickbuy.fragments.QuickBuyPopupFragment
import com.obvizo.v2.commerce.core.common.quickbuy.views.QuickBuyContainer
import com.obvizo.v2.commerce.core.common.quickbuy.views.UIParams
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.SettingsConstants.ThumbFormat
import kotlinx.android.synthetic.main.catalog_product_list_cell.view.*

/**
 * A product in the list: image, title, price and a quick-buy button for the variant. The button
 * opens the quick-buy popup for a variant with options, and adds one to the bag for the others.
 */
class CatalogProductIndicator(variant: GBVariant) : GBRecyclerViewIndicator<RelativeLayout, GBVariant, UIParams>(variant) {

    override fun getViewCell(context: Context, parent: ViewGroup): RelativeLayout =
        LayoutInflater.from(context).inflate(R.layout.catalog_product_list_cell, parent, false) as RelativeLayout

    // Nothing is set once here; cells are recycled, so every field is written in refreshCell.
    override fun initCell(holder: GBRecyclerViewHolder<RelativeLayout>, parameters: UIParams) {}

    override fun refreshCell(holder: GBRecyclerViewHolder<RelativeLayout>, adapter: GBBaseRecyclerAdapter<*>?, parameters: UIParams, position: Int, listViewScrollState: Int) {
        holder.view.view_product_name.text = objectData.product.title
        holder.view.view_price.text = CommerceUtils.getFormattedPrice(objectData.price)
        // The variant's media may be null, and then a null URL is passed to the loader.
        GBImageLoader.init().displayInto(holder.view.view_product_image).url(objectData.media?.getMediaUrl(ThumbFormat.SQUARE, CommonConstants.ImageSize.ORIGINAL)).loadImage()
        // The quick-buy view gets this section's UIParams, including the click callback below,
        // together with this variant.
        holder.view.view_quick_buy.initUI(parameters, objectData)
    }

    // Uses the product details' add-to-cart button design, the same setting CatalogAddToCartView
    // styles its button with.
    override fun getUIParameters(sectionId: String): UIParams =
        UIParams(DesignSettings.getGbsettingsSectionsDesignAddtocartbutton(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS)).apply {
            quickBuyButtonClickedCallBack = object : UIParams.QuickBuyButtonClickedCallBack {
                override fun buttonClickedCall(variant: GBVariant, quickBuyContainer: QuickBuyContainer) {
                    // A variant with option values needs a choice first, so the popup opens with
                    // the product and variant ids instead of adding at once.
                    if (variant.option_values.isNotEmpty()) {
                        QuickBuyPopupFragment.newInstance(sectionId, variant.product.id, variant.id)
                            .show((quickBuyContainer.context as FragmentActivity).supportFragmentManager, QuickBuyPopupFragment.TAG)
                        // The popup ends the wait straight away, since nothing is added here.
                        quickBuyContainer.setIsLoading(false)
                        return
                    }
                    // A variant without options is added with a quantity of 1.
                    CommerceRepository.getInstance().bagRepository.addToBag(variant.id, 1, object : CommerceAPIManagerListener<GBBag> {
                        override fun onRequestResponse(responseApi: CommerceAPIResponse<GBBag>) {
                            // Loading is cleared whether or not the request succeeded; only a
                            // success shows the bag reminder.
                            quickBuyContainer.setIsLoading(false)
                            if (responseApi.isSuccess) {
                                // The container's context must be a FragmentActivity for the
                                // reminder to be shown.
                                BagReminderFragment.newInstance().show((quickBuyContainer.context as FragmentActivity).supportFragmentManager, BagReminderFragment.TAG)
                            }
                        }
                    })
                }
            }
        }
}
