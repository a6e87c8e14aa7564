/*
 * Shows a full-screen quick-buy dialog where the user picks a product variant's options and a
 * quantity, sharing its state with other screens through an activity-scoped
 * ProductDetailsViewModel keyed by product id. onCreate gets and initializes that model,
 * onCreateView builds QuickBuyPopupView, and onViewCreated registers LiveData observers and then
 * marks the UI as initialized. Variant updates refill the header and rebuild the quantity
 * dropdown. Choosing a quantity writes it back to the model, and "10+" opens a custom quantity
 * dialog instead. The dialog closes once an add-to-cart that it saw start has finished.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem
import com.obvizo.gbuikit.material.dropdown.GBUIMatDropdown
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogQuantityCustomDialogFragment
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductHeaderDescriptionView
import com.obvizo.v2.commerce.core.common.quickbuy.views.QuickBuyPopupView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.material.dropdown.GBMatDropdown
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.SettingsConstants.ThumbFormat
import com.nexolife.nancyamancio.R as AppR

class QuickBuyPopupFragment : DialogFragment(), GBUIMatDropdown.OnDropdownEventListener {

    companion object {
        val TAG = QuickBuyPopupFragment::class.simpleName

        /**
         * The three argument keys written here are the ones onCreate reads back, so a key renamed
         * in one place must be renamed in the other.
         */
        fun newInstance(sectionId: String, productId: String, variantId: String) : QuickBuyPopupFragment {
            val fragment = QuickBuyPopupFragment()
            val args = Bundle()
            args.putString("SECTION_ID", sectionId)
            args.putString("EXTRA_PRODUCT_ID", productId)
            args.putString("EXTRA_VARIANT_ID", variantId)
            fragment.arguments = args
            return fragment
        }
    }

    var mViewModel: ProductDetailsViewModel? = null
        private set
    private var sectionId: String? = null
    private var optionsAdapter: CatalogProductHeaderDescriptionView.CatalogVariantOptionsAdapter? = null
    /**
     * Becomes true the first time isAddingToCart emits true, so that only a later false closes the
     * dialog and an initial false is ignored.
     */
    var mIsAddingToCart = false
    /**
     * Reused across variant refreshes, and setListValues clears it before each rebuild.
     */
    private val dropdownItemList: ArrayList<GBUIDropdownItem> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity != null && arguments != null) {
            val productId = arguments!!.getString("EXTRA_PRODUCT_ID")
            val variantId = arguments!!.getString("EXTRA_VARIANT_ID")

            // Keying the ViewModel by productId in the activity's store gives every fragment of
            // this activity showing the same product one shared instance, and productId!! throws
            // if the argument is absent.
            mViewModel = ViewModelProviders.of(requireActivity()).get(productId!!, ProductDetailsViewModel::class.java)
            mViewModel!!.initializeViewModel(productId, variantId)

            sectionId = arguments!!.getString("SECTION_ID")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = QuickBuyPopupView(context)
        // With no sectionId or no model the dialog is dismissed, but the view is still built and
        // returned below.
        sectionId?.let {
            val model = mViewModel
            if (model != null) {
                view.initUI(it, model)
            } else {
                dismiss()
            }
        } ?: dismiss()

        view.findViewById<View>(R.id.dismiss_layer).setOnClickListener {
            dismiss()
        }

        val viewQuantityDropdown = view.findViewById<GBMatDropdown>(R.id.view_quantity_dropdown)
        // The listener removes itself on the first pre-draw pass and returns true so that drawing
        // continues, so it has no lasting effect.
        viewQuantityDropdown.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                view.findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }
        })

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view as QuickBuyPopupView).let {
            view.findViewById<GBTextView>(R.id.view_popup_title).text = Languages.getCommerceQuickBuyLayerTitle()

            view.findViewById<LinearLayout>(R.id.view_close_button_container).setOnClickListener {
                dismiss()
            }
            view.findViewById<LinearLayout>(R.id.view_close_button_container).contentDescription = Languages.getAccessibilityCommerceClosePopupButton()
            view.findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).setDropdownEventListener(this)
            view.findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).setAutoItemSelectionEnabled(false)
        }

        (view.findViewById<RecyclerView>(R.id.view_options_list)).isNestedScrollingEnabled = false

        // Each observer checks isUIInitialized, which is set at the end of this method after all
        // observers are registered.
        mViewModel?.variantDetailsLiveData?.observe(this, Observer { variant: GBVariant? ->
            if (mViewModel!!.isUIInitialized) {
                refreshVariant(variant)
            }
        })

        mViewModel?.displayedOptions?.observe(this, Observer<List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay?>?> { displayedOptions : List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay?>? ->
            if (mViewModel!!.isUIInitialized) {
                refreshDisplayedOptions(displayedOptions)
            }
        })

        // Ignores null, remembers that adding began on true, and dismisses on a false that follows
        // a true.
        mViewModel?.isAddingToCart?.observe(this, Observer { isAddingToCart: Boolean? ->
            isAddingToCart?.let {
                if (it) {
                    this.mIsAddingToCart = true
                } else if (!it && this.mIsAddingToCart) {
                    this.dismiss()
                }
            }
        })

        // The dropdown only holds "1" to "10" and "10+", so a larger quantity is shown as a raw
        // value, and a smaller one selects index newQuantity - 1, for example 3 gives index 2,
        // which holds "3".
        mViewModel?.productQuantity?.observe(this, Observer { newQuantity: Int? ->
            if (mViewModel!!.isUIInitialized && newQuantity != null) {
                if (newQuantity > 10) {
                    requireView().findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).setSelectedValue(newQuantity.toString())
                } else {
                    requireView().findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).selectItem(newQuantity - 1)
                }
            }
        })

        mViewModel?.setIsUIInitialized(true)
    }

    /**
     * Removing the title and making the background transparent leaves only the custom view visible
     * in the window.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    /**
     * Stretches the window to the whole screen each time the dialog starts, so dismiss_layer can
     * catch taps outside the content.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = AppR.style.QuickBuyDialog
    }

    /**
     * Builds the quantity choices from stock, where -1 is treated as unlimited. Stock 4 gives "1"
     * to "4", stock 10 gives "1" to "10", stock 15 or -1 gives "1" to "10" plus "10+", and stock 0
     * still gives "1". Null stock leaves the current list untouched.
     */
    private fun setListValues(availableStock: Int?) {
        if (availableStock == null) { return }

        dropdownItemList.clear()
        dropdownItemList.add(GBUIDropdownItem("1"))

        // Caps the numeric entries at 10, and "1" is already added, so the loop adds entries "2"
        // through nbItems.
        val nbItems = if (availableStock != -1 && availableStock < 10) availableStock else 10
        for (i in 1 until nbItems) {
            dropdownItemList.add(GBUIDropdownItem((i + 1).toString()))
        }

        // Stock of exactly 10 gets no "10+" entry, because every quantity already fits in the
        // list.
        if (availableStock > 10 || availableStock == -1) {
            dropdownItemList.add(GBUIDropdownItem("10+"))
        }

        requireView().findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).setDropdownItems(dropdownItemList)
    }

    /**
     * Does nothing for a null variant, otherwise fills name, image, prices and the quantity
     * dropdown from it.
     */
    private fun refreshVariant(gbVariant: GBVariant?) {
        gbVariant?.let { variant ->
            requireView().findViewById<GBTextView>(R.id.view_product_name).text = variant.product.title
            val media = variant.media
            if (media != null) {
                requireView().findViewById<GBImageView>(R.id.view_product_image).visibility = View.VISIBLE
                val loader = GBImageLoader.init()
                loader.displayInto(requireView().findViewById<GBImageView>(R.id.view_product_image))
                loader.url(media.getMediaUrl(ThumbFormat.SQUARE, CommonConstants.ImageSize.ORIGINAL))
                loader.addImagePlugin(FocalPointImagePlugin())
                loader.loadImage()
            } else {
                requireView().findViewById<GBImageView>(R.id.view_product_image).visibility = View.GONE
            }

            requireView().findViewById<GBTextView>(R.id.view_price).text = CommerceUtils.getFormattedPrice(variant.price)


            // The compare-at price is shown struck through only when positive, and the OR keeps
            // the text's other paint flags.
            if (variant.compareAt > 0) {
                requireView().findViewById<GBTextView>(R.id.view_strike_price).apply {
                    visibility = View.VISIBLE
                    text = CommerceUtils.getFormattedPrice(variant.compareAt)

                    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
            } else {
                requireView().findViewById<GBTextView>(R.id.view_strike_price).visibility = View.GONE
            }

            // Every variant change rebuilds the choices from the model's stock and selects the
            // first entry, "1".
            setListValues(mViewModel!!.getAvailableStock())
            requireView().findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).selectItem(0)


            // Reads the bag's current value once without observing it. When no bag is loaded, the
            // dropdown keeps its previous enabled state. Otherwise it is enabled only if the
            // variant has stock and the bag allows more of this variant.
            val bag: GBBag? = CommerceRepository.getInstance().bagRepository.gbBagLive.value
            bag?.also {
                requireView().findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).isEnabled = variant.hasStock() && it.hasVariantMoreStock(variant.id)
            }
        }
    }

    private fun refreshDisplayedOptions(displayedOptions: List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay?>?) {
        // The adapter is created on the first options update and reused afterwards, receiving the
        // same sectionId and model as the view.
        if (optionsAdapter == null) {
            optionsAdapter = CatalogProductHeaderDescriptionView.CatalogVariantOptionsAdapter(requireContext(), sectionId, mViewModel)
            requireView().findViewById<GBRecyclerView>(R.id.view_options_list).setAdapter(optionsAdapter)
        }

        // A null or empty option list hides the options list instead of clearing the adapter.
        if (displayedOptions != null && !displayedOptions.isEmpty()) {
            requireView().findViewById<GBRecyclerView>(R.id.view_options_list).setVisibility(View.VISIBLE)
            optionsAdapter?.addListData(displayedOptions, true)
        } else {
            requireView().findViewById<GBRecyclerView>(R.id.view_options_list).setVisibility(View.GONE)
        }
    }

    private fun displayQuantityDialog() {
        // The custom quantity dialog is shown on the activity's fragment manager and gets the
        // model's product id, which is the same key used to share the ViewModel.
        val dialogFragment: DialogFragment = CatalogQuantityCustomDialogFragment(mViewModel?.getProductId())
        val supportFragmentManager = requireActivity().supportFragmentManager
        dialogFragment.show(supportFragmentManager, CatalogQuantityCustomDialogFragment.TAG)
    }

    /**
     * "10+" opens the custom quantity dialog. Every other entry is a digit string parsed to Int
     * and stored in productQuantity, whose observer then updates the dropdown.
     */
    override fun onItemSelected(position: Int, item: GBUIDropdownItem) {
        if (item.value.contentEquals("10+")) {
            displayQuantityDialog()
        } else {
            mViewModel?.productQuantity?.value = item.value.toInt()
        }
    }

}
