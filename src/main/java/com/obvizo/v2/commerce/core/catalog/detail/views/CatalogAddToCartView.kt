/*
 * Wraps one icon button that, once initUI has run, adds the view model's selected variant to the
 * bag through the commerce repository. A click disables the button and raises isAddingToCart. The
 * response callback restores both before it checks for success, so a failed request also unlocks
 * the button. A success opens the bag reminder.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.obvizo.v2.commerce.core.common.bagreminder.fragments.BagReminderFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings

/**
 * The add-to-cart button of a product: it adds the chosen quantity of the selected variant to the
 * bag, with the view model's isAddingToCart true while the backend answers.
 */
class CatalogAddToCartView(context: Context?, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val mButton = GBButtonIcon(context)

    init {
        addView(mButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Until this is called, the button has no style, text or click listener. sectionId only picks
     * the design settings.
     */
    fun initUI(sectionId: String, viewModel: ProductDetailsViewModel) {
        mButton.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignAddtocartbutton(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS))
        mButton.text = Languages.getCommerceQuickBuyAddToCart()
        mButton.setOnClickListener {
            // With no variant chosen yet, the click is ignored and the button stays enabled.
            val variant = viewModel.variantDetailsLiveData.value ?: return@setOnClickListener
            // Disabling the button first keeps a second tap from sending another add while one is
            // pending.
            mButton.isEnabled = false
            viewModel.isAddingToCart.value = true
            // An unset quantity falls back to 1.
            CommerceRepository.getInstance().bagRepository.addToBag(variant.id, viewModel.productQuantity.value ?: 1, object : CommerceAPIManagerListener<GBBag> {
                override fun onRequestResponse(responseApi: CommerceAPIResponse<GBBag>) {
                    mButton.isEnabled = true
                    viewModel.isAddingToCart.value = false
                    if (responseApi.isSuccess) {
                        // The view must live in a FragmentActivity, whose fragment manager shows
                        // the reminder.
                        BagReminderFragment.newInstance().show((context as FragmentActivity).supportFragmentManager, BagReminderFragment.TAG)
                    }
                }
            })
        }
    }
}
