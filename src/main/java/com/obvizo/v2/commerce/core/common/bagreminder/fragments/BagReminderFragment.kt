/*
 * Shows the shopping bag as a full-width popup listing its variants, with a subtotal and checkout
 * and see-bag buttons. onCreate builds the adapter, and onViewCreated styles the views from the
 * section's design settings and subscribes to the activity-scoped view model. onResume clears the
 * recorded cell heights and asks the repository to reload the bag. The variants observer then
 * fills the list, or closes the popup when the bag is empty. The cell-height observer collects
 * item heights and, once enough have arrived, calls updateRecyclerViewHeight to size the list.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.R.id
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity
import com.obvizo.v2.commerce.core.common.bagreminder.adapters.BagReminderAdapter
import com.obvizo.v2.commerce.core.common.bagreminder.indicators.BagReminderItemIndicator
import com.obvizo.v2.commerce.core.common.bagreminder.interfaces.BagReminderListener
import com.obvizo.v2.commerce.core.common.bagreminder.viewmodels.BagReminderViewModel
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.bag_reminder_dialog_fragment.*

class BagReminderFragment : DialogFragment(), GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener {
    companion object {
        val TAG = BagReminderFragment::class.java.simpleName
        /**
         * Number of cell heights awaited before the list is sized; with at least this many
         * heights, updateRecyclerViewHeight shows only half of the last counted cell.
         */
        val mMaxItemsDisplayed = 3
        /**
         * Fraction of the usable screen height that caps the list height in
         * updateRecyclerViewHeight.
         */
        private var mPercentageScreenHeight = 0.7
        fun newInstance(): BagReminderFragment {
            val fragment = BagReminderFragment()
            return fragment
        }
    }

    private var mBagReminderAdapter: BagReminderAdapter? = null
    private var mViewModel: BagReminderViewModel? = null
    // Heights reported for item cells, in arrival order; cleared in onResume so each reload starts
    // counting from zero.
    private var mItemsCellsHeight: ArrayList<Int> = ArrayList()
    // Resolved once per instance; keys both the view model lookup and every design-settings lookup
    // below.
    private var mSectionId: String = Settings.getSectionIdForModule(ModuleType.COMMERCE_BAG)

    /**
     * *************************************************************************************
     * ******************* *Fragment* Lifecycle Part *************************************
     * *************************************************************************************
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is created before any view exists, so onViewCreated can attach it and the
        // observers can feed it.
        mBagReminderAdapter = BagReminderAdapter(context!!, mSectionId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view =
            inflater.inflate(R.layout.bag_reminder_dialog_fragment, container, false) as ViewGroup
        // Taps that reach the root container close the popup; child views with their own click
        // handling consume their taps first.
        view.setOnClickListener {
            dismiss()
        }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Title removal is requested here, before the dialog gets its content, since window
        // features must be requested before content is set.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the layout's own background colour show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val lp = window?.attributes
            // Width is screen width minus the item padding on both sides, e.g. 1080 - 2 × 24 =
            // 1032 px.
            lp?.width = UiUtils.getScreenWidth(this@BagReminderFragment.context) - resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding) * 2
            window?.attributes = lp
            window?.setDimAmount(0.7f)
        }
    }

    override fun onResume() {
        super.onResume()
        // Without clearing, heights from an earlier appearance would push the count past the
        // thresholds checked in initViewModel and the list would never be resized.
        mItemsCellsHeight.clear()

        // Starts the load; results arrive through the observers registered in initViewModel.
        CommerceRepository.getInstance().loadCommerceBag()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        view_dialog_container.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId, DesignType.COMMERCE_BAG))
        view_close_button.setColorFilter(DesignSettings.getGbsettingsSectionsDesignClosePopupIconColor(mSectionId, DesignType.COMMERCE_BAG), PorterDuff.Mode.MULTIPLY)
        view_close_button.setOnClickListener {
            dismiss()
        }
        val titleReminder = DesignSettings.getGbsettingsSectionsDesignPagetitle(mSectionId, DesignType.COMMERCE_BAG)
        // Uses the design page title when Utils.isStringValid accepts it, otherwise the section
        // title.
        if (Utils.isStringValid(titleReminder)) {
            view_tv_dialog_title.text = titleReminder
        } else {
            view_tv_dialog_title.text = Settings.getGbsettingsSectionsTitle(mSectionId)
        }
        view_tv_dialog_title.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignPagetitlefont(mSectionId, DesignType.COMMERCE_BAG))
        view_title_separator_bottom.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, DesignType.COMMERCE_BAG))
        // The click listener is set on the adapter before the adapter is attached to the list.
        mBagReminderAdapter?.setOnClickRecyclerAdapterViewListener(this)
        view_recycler_view.setGBAdapter(mBagReminderAdapter)
        view_recycler_view_separator_bottom.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, DesignType.COMMERCE_BAG))
        view_dialog_subtotal.initUI(mSectionId, context)
        // Both button callbacks here only close the popup.
        view_dialog_buttons_view.initUI(mSectionId, object : BagReminderListener {
            override fun onCheckoutButtonClick() {
                dismiss()
            }

            override fun onSeeBagButtonClick() {
                dismiss()
            }

        })
    }

    /**
     * ***************************************************************************************
     * ******************* *ViewModel* part **     **************************
     * ***************************************************************************************
     */
    fun initViewModel() {
        // Scoped to the host activity and keyed by section id, so fragments of that activity
        // asking with the same key share this instance.
        mViewModel = ViewModelProviders.of(
            activity as FragmentActivity
        ).get(mSectionId, BagReminderViewModel::class.java)
        mViewModel?.getItemCellHeight()?.observe(this, Observer<Int> { cellHeight ->
            val bag = CommerceRepository.getInstance().bagRepository.gbBagLive.value
            // The !! throws if the bag or its item list is null when a height arrives.
            val itemsSize = bag?.items?.size!!
            // Add cells height only if there is at least one bag item and the height is positive
            if (itemsSize > 0 && cellHeight > 0) {
                // Update list of items cells heights
                mItemsCellsHeight.add(cellHeight)

                // Example: with 2 bag items the list is sized at the 2nd height; with 5 items it
                // is sized at the 3rd. Because the checks use equality, heights arriving after
                // that do not resize again.
                if (mMaxItemsDisplayed > bag?.items?.size!!) {
                    if (mItemsCellsHeight.size == bag?.items?.size) {
                        updateRecyclerViewHeight()
                    }
                } else {
                    if (mItemsCellsHeight.size == mMaxItemsDisplayed) {
                        updateRecyclerViewHeight()
                    }
                }
            }
        })
        mViewModel?.mCommerceBagRepositoryData?.listBagVariants?.observe(this, Observer<List<GBBagVariant>> { bagVariants ->
            if (bagVariants != null && !bagVariants.isEmpty()) {
                // Quantities are adjusted before the variants reach the adapter, so the list shows
                // the adjusted values.
                CommerceBagRepositoryData.adjustBagQuantities(bagVariants)
                mBagReminderAdapter?.addListData(bagVariants, true)
                // Checkout is disabled only while every variant is out of stock.
                view_dialog_buttons_view.findViewById<GBButtonIcon>(R.id.view_checkout_button).isEnabled = !CommerceBagRepositoryData.isWholeBagOutOfStock(bagVariants)
            } else {
                // A null or empty variant list closes the popup instead of showing an empty list.
                dismiss()
            }
        })
    }

    /**
     * ***************************************************************************************
     * ******************* *CLICK* action part **     **************************
     * ***************************************************************************************
     */
    override fun onItemClick(clickableView: View?, clickedIndicator: GBRecyclerViewIndicator<*, *, *>?, position: Int) {
        // Only item rows open a product; clicks from other indicator types are ignored.
        if (clickedIndicator is BagReminderItemIndicator) {
            val bagVariant: GBBagVariant = clickedIndicator.getObjectData()
            val variantId = bagVariant.variant.id
            val productId = bagVariant.variant.product.id
            // The target section is taken from the product's first collection id.
            val sectionId = Settings.getCommerceSectionId(bagVariant.variant.product.getCollectionIdFromIndex(0).toString())
            val productDetailDataExtra =
                CatalogProductDetailActivity.ProductDetailsDataExtra(variantId, productId, sectionId)
                    .setVariants((mBagReminderAdapter as BagReminderAdapter).listVariants)
            CatalogProductDetailActivity.startActivity(
                clickableView?.context,
                productDetailDataExtra, false, true
            )

            // Close this fragment
            dismiss()
        }
    }

    // Sets the list height from the recorded cell heights, capped at a fraction of the screen.
    fun updateRecyclerViewHeight() {
        // Usable height is the screen height minus the status bar.
        val displayedHeight =
            UiUtils.getScreenHeight(context) - UiUtils.getStatusBarHeight(context)
        // The !! throws if the fragment is not attached to a context.
        val heightSeeCartButton = context?.resources?.getDimensionPixelOffset(com.nexolife.nancyamancio.R.dimen.browsing_tabbar_bottom_height)!!
        // Example: a 2000 px screen, a 60 px status bar and a 140 px tab bar give (2000 - 60 -
        // 140) × 0.7 = 1260 px.
        val maxHeight = (displayedHeight - heightSeeCartButton) * mPercentageScreenHeight
        val layoutParams = view_recycler_view.layoutParams
        var heightSum = 0
        // iterate through items cells heights heightSum
        for (i in 0 until (mItemsCellsHeight?.size ?: return)) {
            // With three or more heights the last one counts half, so a partly visible cell
            // remains; heights 300, 300, 300 sum to 750.
            heightSum += if (mItemsCellsHeight?.size ?: return >= mMaxItemsDisplayed) {
                if (i == (mItemsCellsHeight?.size ?: return) - 1) {
                    mItemsCellsHeight[i] / 2
                } else {
                    mItemsCellsHeight[i]
                }
            } else {
                mItemsCellsHeight[i]
            }
        }
        // Update layout params height
        if (heightSum > maxHeight) {
            layoutParams.height = maxHeight.toInt()
        } else {
            layoutParams.height = heightSum
        }

        // Apply Layout params
        view_recycler_view.layoutParams = layoutParams
    }
}
