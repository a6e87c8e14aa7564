package com.obvizo.v2.commerce.core.checkout.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutAddressIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutPaymentIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutPickupMandatoryFormIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutShippingMethodIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutShippingTypeIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutTotalsIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserDetailsIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutMandatoryFormView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsAddressView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsFormView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDifferentBillingFormView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserFormContainer
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserFormView
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutCustomerNoteContainer
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutDeliverySlotsView
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutOrderRecapView
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutPaymentContainer
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutShippingMethodView
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutSignupFormView
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutSignupOptionalFormView
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutUserDetailsView
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutUserFormContainer
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemsTotalView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutTitleView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserFormView
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings.DesignType.COMMERCE_BAG
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignBuybutton
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignSeparatorcolor
import com.obvizo.v2.data.Settings
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentExternalAuthorizationActivity
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoRepositoryData
import com.obvizo.v2.payment.paypal.core.activities.PaypalPaymentApprovalActivity
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_checkout_optional_form_layout.view.*
import kotlinx.android.synthetic.main.commerce_checkout_userdetails_layout.view.*
import kotlinx.android.synthetic.main.commerce_checkout_userform_container.view.*
import kotlinx.android.synthetic.main.order_item_detail_cell.view.*

/**
 * The checkout of the bag of a section: a scrolling column of checkout blocks that share the
 * section's view model. The blocks are built once the shop settings and the order are loaded.
 */
class CommerceCheckoutActivity : GBNavbarActivity() {

    private lateinit var mSectionId: String
    private lateinit var mViewModel: CommerceCheckoutViewModel
    private lateinit var mBlocks: LinearLayout
    private lateinit var mBanner: GBTextView
    /** The user's part: the guest's account and address forms, or the logged-in user's details. */
    private lateinit var mUserBlock: LinearLayout
    private var mIsGuestBlock = false

    override fun isNavbarCollapsed() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSectionId = intent.getStringExtra(EXTRA_SECTION_ID)!!
        // The fast checkout's view model comes first under the section id, so every block gets that one.
        if (Settings.isSectionCheckoutFast(mSectionId)) ViewModelProviders.of(this).get(mSectionId, FastCheckoutViewModel::class.java)
        mViewModel = ViewModelProviders.of(this).get(mSectionId, CommerceCheckoutViewModel::class.java)
        mBlocks = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // The banner tops the blocks; warnings show in orange.
        mBanner = GBTextView(this).apply {
            visibility = View.GONE
            setPadding(navbar.navBarHeight / 4, navbar.navBarHeight / 4, navbar.navBarHeight / 4, navbar.navBarHeight / 4)
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(0xF5, 0x7C, 0x00))
        }
        mBlocks.addView(mBanner)
        BannerMessageManager.getInstance().setBanner(checkoutBannerId) {
            mBanner.text = it.message
            mBanner.visibility = View.VISIBLE
        }
        mUserBlock = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // A nested scroll view lets the fast checkout's list lay out all its blocks.
        mContent.addView(NestedScrollView(this).apply {
            setPadding(0, navbar.navBarHeight, 0, 0)
            addView(mBlocks)
        })
        // The order comes after the shop settings: the blocks are built under the banner on the first one.
        mViewModel.mOrderLiveData.observe(this, Observer {
            if (mBlocks.childCount == 1) buildBlocks() else if (mUserBlock.childCount == 0 && mViewModel !is FastCheckoutViewModel) buildUserBlock()
        })
        // After a login from the guest's forms, the user's part is built again on the reloaded order.
        GBApiUserManager.instance().userStateLiveData.observe(this, Observer {
            if (it == GBApiUserManager.UserState.LOGGEDIN && mIsGuestBlock) {
                mIsGuestBlock = false
                mUserBlock.removeAllViews()
                mViewModel.loadCheckout(mSectionId)
            }
        })
        // A payment shows the loading screen until it ends; a paid order opens its confirmation.
        mViewModel.mIsLoading.observe(this, Observer {
            if (it && supportFragmentManager.findFragmentByTag(LOADING_TAG) == null) {
                CommerceCheckoutLoadingDialogFragment.newInstance(mSectionId, Languages.getCommerceCheckoutPaymentLoading(),
                    getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, COMMERCE_BAG).color, mViewModel.mIsLoading).show(supportFragmentManager, LOADING_TAG)
            }
        })
        mViewModel.mPaymentResponseLiveData.observe(this, Observer {
            CommercePaymentSuccessActivity.startActivity(this, mSectionId, it)
            finish()
        })
        // MercadoPago is paid on its page; its result comes back through the repository.
        mViewModel.mMercadoPagoCheckoutUrl.observe(this, Observer { MercadoPagoPaymentExternalAuthorizationActivity.startActivity(this, it, mSectionId) })
        // The repository keeps the last result: only one that comes after this screen opened counts.
        val earlierResult = MercadoPagoRepositoryData.liveMercadoPagoResponse.value
        MercadoPagoRepositoryData.liveMercadoPagoResponse.observe(this, Observer { result ->
            if (result === earlierResult) return@Observer
            result.paymentResponse?.let {
                CommercePaymentSuccessActivity.startActivity(this, mSectionId, it.dataResponse)
                finish()
            }
            result.errorMessage?.let { BannerMessageManager.getInstance().displayMessage(checkoutBannerId, BannerMessageManager.BannerMessageData(it, BannerMessageManager.InfoBannerType.ORANGE_WARNING)) }
        })
        // PayPal's approval page hands back its return URL, with which the payment is executed.
        mViewModel.mPaypalApprovalUrl.observe(this, Observer { PaypalPaymentApprovalActivity.startActivityForResult(this, it, PAYPAL_APPROVAL) })
        // Scan opens the card scanner; Modify gives the saved card's place to the card fields.
        mViewModel.onCheckoutViewCallback = object : CommerceCheckoutViewModel.OnCheckoutViewCallback {
            override fun onScanCardClick() = CardScannerActivity.startActivityForResult(this@CommerceCheckoutActivity, CARD_SCAN)

            override fun onDisplayModifyCardClick() = mViewModel.modifyPaymentCard()
        }
        mViewModel.loadCheckout(mSectionId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PAYPAL_APPROVAL && resultCode == Activity.RESULT_OK) {
            mViewModel.executePaypalPayment(data!!.getStringExtra(PaypalPaymentApprovalActivity.EXTRA_RETURN_URL))
        }
        if (requestCode == CARD_SCAN && resultCode == Activity.RESULT_OK) mViewModel.onCardScanned(CardScannerActivity.getCard(data!!))
    }

    override fun onDestroy() {
        BannerMessageManager.getInstance().setBanner(checkoutBannerId, null)
        super.onDestroy()
    }

    /** The blocks in checkout order: title, the user's part, the shipping method and its delivery slot, the order note, the payment methods, the recap with the promo code, the order's lines and the totals. */
    private fun buildBlocks() {
        if (mViewModel is FastCheckoutViewModel) return buildFastBlocks(mViewModel as FastCheckoutViewModel)
        mBlocks.addView(CommerceCheckoutTitleView(this).apply {
            initUI(mSectionId, getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, COMMERCE_BAG), getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionId, COMMERCE_BAG), -1)
            findViewById<GBTextView>(R.id.view_tv_title).text = Languages.getCommerceBagCheckout()
        })
        mBlocks.addView(mUserBlock)
        buildUserBlock()
        val shipping = CommerceCheckoutShippingMethodView(this).apply { initUI(mSectionId) }
        mBlocks.addView(shipping)
        mBlocks.addView(CommerceCheckoutDeliverySlotsView(this).apply { initUI(mSectionId) })
        val textFont = getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionId, COMMERCE_BAG)
        val note = CommerceCheckoutCustomerNoteContainer(this).apply {
            initUI(CommerceCheckoutCustomerNoteContainer.UIParams(mSectionId, getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionId, COMMERCE_BAG),
                Languages.getCommerceCheckoutCustomerNote(), getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, COMMERCE_BAG),
                textFont.color, Languages.getCommerceCheckoutCustomerNotePlaceholder(), textFont.color))
        }
        mBlocks.addView(note)
        // A request for the form errors also checks the note.
        mViewModel.mDisplayFormErrors.observe(this, Observer { if (it) note.displayFieldError() })
        val payment = CommerceCheckoutPaymentContainer(this).apply {
            initUI(mSectionId)
            // The container does not pass the pick on: the host hands it to the view model.
            radioGroupHandler.setRadioGroupListener { rbi -> rbi?.let { mViewModel.changePaymentMethodSelection(it.radioButtonID) } }
        }
        mBlocks.addView(payment)
        val subtitleFont = getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, COMMERCE_BAG)
        // The recap holds the promo code and the one-click payment with the saved card.
        val recap = CommerceCheckoutOrderRecapView(this).apply { initUI(mSectionId) }
        mBlocks.addView(recap)
        val itemParams = CommerceCheckoutOrderItemView.UIParameters().generateParameters(mSectionId)
        mViewModel.mOrderLiveData.value!!.items?.forEach { line ->
            mBlocks.addView(CommerceCheckoutOrderItemView(this).apply {
                initUI(itemParams)
                view_order_details_item_title.text = line.variant.product.title
                view_order_details_item_infos.text = line.variant.option_values.joinToString { it.value }
                view_order_details_item_quantity.text = "${Languages.getCommerceBagQuantity()} ${line.quantity}"
                GBImageLoader.init().displayInto(view_order_details_item_image).url(line.variant.media?.getMediaUrl(itemParams.mThumbFormat, CommonConstants.ImageSize.ORIGINAL)).loadImage()
                setPrice(line.variant.price, line.variant.compareAt, mViewModel.mCommerceBaseInfosLiveData.value)
            })
        }
        val totals = CommerceCheckoutOrderItemsTotalView(this).apply {
            initUI(object : CommerceCheckoutOrderItemsTotalView.UIParams() {}.also {
                it.sectionId = mSectionId
                it.separatorColor = getGbsettingsSectionsDesignSeparatorcolor(mSectionId, COMMERCE_BAG)
                it.textFont = textFont
                it.subtitleFont = subtitleFont
                it.checkoutButtonSettings = getGbsettingsSectionsDesignBuybutton(mSectionId, COMMERCE_BAG)
            })
        }
        mBlocks.addView(totals)
        mViewModel.mOrderLiveData.observe(this, Observer {
            shipping.updateContent(it)
            payment.updateCheckoutOrder(mSectionId, it)
            // The container preselects a method on screen only: until a pick, that one is the choice.
            if (mViewModel.mPaymentMethodLiveData.value?.selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.UNKNOWN) {
                payment.radioGroupHandler.currentSelection?.let { selection -> mViewModel.changePaymentMethodSelection(selection.radioButtonID) }
            }
            recap.updateContent(it)
            totals.updateContent(it, mSectionId)
        })
    }

    /**
     * A guest gets the account block (with its login button) and the address forms; a logged-in
     * user the address cards of the order with the company, VAT and phone fields.
     */
    private fun buildUserBlock() {
        mIsGuestBlock = !GBApiUserManager.instance().isLoggedIn
        if (mIsGuestBlock) {
            val account = CommerceCheckoutSignupFormView(this).apply { initUI(mSectionId) }
            mUserBlock.addView(account)
            mUserBlock.addView(CommerceCheckoutUserFormContainer(this).apply {
                initUI(mSectionId)
                setObserverOnIsDifferentShipping(Observer { view_userform_shipping.visibility = if (it) View.VISIBLE else View.GONE })
                view_userform_shipping_toggle.setSwitchChecked(mViewModel.mShippingFormDiffersFromBilling.value == true)
            })
            // With guest orders, the account is optional: a toggle and a password under the forms.
            val optionalAccount = if (mViewModel.mCommerceBaseInfosLiveData.value!!.guest_order_enabled) CommerceCheckoutSignupOptionalFormView(this).apply {
                initUI(CommerceCheckoutSignupOptionalFormView.UIParams(mSectionId,
                    UiUtils.addOpacity(getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, COMMERCE_BAG), getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, COMMERCE_BAG)),
                    getGbsettingsSectionsDesignCheckoutInfosTogglecolor(mSectionId, COMMERCE_BAG), getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionId, COMMERCE_BAG),
                    getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionId, COMMERCE_BAG), getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, COMMERCE_BAG).color,
                    getGbsettingsSectionsDesignCheckoutInfosHintcolor(mSectionId, COMMERCE_BAG)))
                view_password_toggle_container.setSwitchListener(CompoundButton.OnCheckedChangeListener { _, checked -> mViewModel.mIsCreateAccountActive.value = checked })
                view_password_toggle_container.setSwitchChecked(mViewModel.mIsCreateAccountActive.value == true)
                mUserBlock.addView(this)
            } else null
            mViewModel.mDisplayFormErrors.observe(this, Observer {
                if (it && mIsGuestBlock) {
                    if (optionalAccount != null) optionalAccount.validateInputData(null) else account.validateInputData(null)
                }
            })
            return
        }
        val details = CommerceCheckoutUserDetailsView(this)
        details.onModifyClickListener = modifyListener(details)
        details.initUI(mSectionId)
        mUserBlock.addView(details)
        mViewModel.mOrderLiveData.observe(this, Observer { details.updateContent(it) })
        joinAddressCards(details)
        mViewModel.mDisplayFormErrors.observe(this, Observer { if (it) details.view_shipping_mandatory_form.displayFieldError() })
    }

    private fun modifyListener(details: View) = object : CommerceCheckoutUserAddressView.OnModifyClickListener {
        override fun onClickListener(isShipping: Boolean) = editAddress(details, isShipping)
    }

    /**
     * The logged-in user's address cards (of either checkout): the billing card and fields show only
     * for a billing address of its own, and the address forms that replace the cards are sent as the
     * guest's are.
     */
    private fun joinAddressCards(details: View) {
        val toggle = details.findViewById<CommerceCheckoutToggleLineView>(R.id.view_toggle_different_invoice)
        val showBilling = { differs: Boolean ->
            details.findViewById<View>(R.id.view_billing_address).visibility = if (differs) View.VISIBLE else View.GONE
            details.findViewById<View>(R.id.view_billing_mandatory_form).visibility = if (differs) View.VISIBLE else View.GONE
        }
        showBilling(mViewModel.mShippingFormDiffersFromBilling.value == true)
        toggle.setSwitchChecked(mViewModel.mShippingFormDiffersFromBilling.value == true)
        toggle.setSwitchListener(CompoundButton.OnCheckedChangeListener { _, checked ->
            showBilling(checked)
            mViewModel.mShippingFormDiffersFromBilling.value = checked
            mViewModel.refreshFormAddresses()
        })
        mViewModel.mBillingUserForm.observe(this, Observer { if (it?.toUpdateOnServer == true) mViewModel.updateBillingAddress(it) })
        mViewModel.mShippingUserForm.observe(this, Observer { if (it?.toUpdateOnServer == true) mViewModel.updateShippingAddress(it) })
    }

    /**
     * Modify / new address: the card gives way to the address form. Without a billing address of
     * its own, the shipping card's address is the order's one address, kept as the billing one.
     */
    private fun editAddress(details: View, isShipping: Boolean) {
        val card = details.findViewById<View>(if (isShipping) R.id.view_shipping_address_container else R.id.view_billing_address)
        val ownShipping = isShipping && mViewModel.mShippingFormDiffersFromBilling.value == true
        val form = CommerceCheckoutUserFormView(this).apply {
            initUI(mSectionId, if (ownShipping) mViewModel.mShippingUserForm else mViewModel.mBillingUserForm, mViewModel.mOrderLiveData)
        }
        card.visibility = View.GONE
        (card.parent as ViewGroup).let { it.addView(form, it.indexOfChild(card) + 1) }
    }

    /**
     * The fast checkout: one list of blocks (user, shipping type, methods, pickup company and VAT,
     * address, payment, totals), refreshed with each order and each shipping type picked.
     */
    private fun buildFastBlocks(viewModel: FastCheckoutViewModel) {
        val order = viewModel.mOrderLiveData
        val list = GBRecyclerView(this, null).apply {
            layoutManager = object : LinearLayoutManager(this@CommerceCheckoutActivity) {
                override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            itemAnimator = null
            isNestedScrollingEnabled = false
        }
        val adapter = object : GBBaseRecyclerAdapter<GBRecyclerViewIndicator<*, *, *>>(this, mSectionId) {
            override fun createIndicator(data: GBRecyclerViewIndicator<*, *, *>) = data
        }
        adapter.addListData(listOf(CommerceFastCheckoutUserDetailsIndicator(order), CommerceFastCheckoutShippingTypeIndicator(order),
            CommerceFastCheckoutShippingMethodIndicator(order), CommerceFastCheckoutPickupMandatoryFormIndicator(order), CommerceFastCheckoutAddressIndicator(order) { details ->
                details.onModifyClickListener = modifyListener(details)
                details.initUI(mSectionId)
                joinAddressCards(details)
            },
            CommerceFastCheckoutPaymentIndicator(order), CommerceFastCheckoutTotalsIndicator(order) { (0 until list.childCount).none { fieldInError(list.getChildAt(it)) } }), true)
        list.setGBAdapter(adapter)
        mBlocks.addView(list)
        val refresh = Observer<Any?> { adapter.notifyItemRangeChanged(0, adapter.itemCount) }
        order.observe(this, Observer {
            // The type shown is the order's own, else the one shown before while the order offers it, else the first.
            val types = it.availableShippingMethods.map { method -> method.shippingType }
            val type = it.shippingType.takeIf { t -> t in types } ?: viewModel.mShippingTypeSelected.value.takeIf { t -> t in types } ?: types.firstOrNull()
            if (type != null && type != viewModel.mShippingTypeSelected.value) viewModel.mShippingTypeSelected.value = type
            // The pickup cell's company and VAT only mark the order to be sent.
            if (it.toUpdateOnServer) viewModel.updateOrder()
            refresh.onChanged(it)
        })
        viewModel.mShippingTypeSelected.observe(this, refresh)
    }

    /** True when a shown form of the block holds an error, which it then shows. */
    private fun fieldInError(block: View?): Boolean = block?.visibility == View.VISIBLE && when (block) {
        is CommerceFastCheckoutUserDetailsFormView -> block.getFieldViewWithError()?.also { block.displayFieldError() } != null
        is CommerceFastCheckoutUserDetailsView -> block.getFieldViewWithError()?.also { block.displayFieldError() } != null
        is CommerceFastCheckoutMandatoryFormView -> block.findViewById<View>(R.id.view_mandatory_container).visibility == View.VISIBLE
                && block.getFieldViewWithError()?.also { block.displayFieldError() } != null
        is CommerceFastCheckoutUserFormView -> block.getFieldViewWithError()?.also { block.displayFieldError() } != null
        is CommerceFastCheckoutUserDifferentBillingFormView -> block.getFieldViewWithError()?.also { block.displayFieldError() } != null
        is CommerceFastCheckoutUserFormContainer -> fieldInError(block.findViewById(R.id.view_userform_shipping)) || fieldInError(block.findViewById(R.id.view_userform_billing))
        is CommerceFastCheckoutUserDetailsAddressView -> fieldInError(block.findViewById(R.id.view_shipping_mandatory_form)) || fieldInError(block.findViewById(R.id.view_billing_mandatory_form))
        else -> false
    }

    companion object {
        const val EXTRA_SECTION_ID = "sectionId"
        private const val LOADING_TAG = "loading"
        private const val PAYPAL_APPROVAL = 1
        private const val CARD_SCAN = 2

        /** The id of the checkout's banner messages. */
        const val checkoutBannerId = "checkout"

        @JvmStatic
        fun startActivity(context: Context, sectionId: String) {
            context.startActivity(Intent(context, CommerceCheckoutActivity::class.java).putExtra(EXTRA_SECTION_ID, sectionId))
        }
    }
}
