/*
 * A credit-card option in the checkout payment radio list. It adds a card input and a save-card
 * checkbox to the row's expandable extra container, and a hidden modify button to its header.
 * initUI must run first: it sets the lateinit view model, pushes card edits into it and observes
 * stored Stripe data. When a saved customer source arrives, updateCreditCardView swaps the entry
 * fields for a one-line card summary and sets mDisplayCardFields. setContent and changeSelectState
 * then read that flag to decide the title text and whether selecting the row expands the fields.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.TransitionManager

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.common.views.GBCardInputView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBEditText
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.CreditCardFormatter
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomerSource
import com.obvizo.v2.core.users.data.GBCustomerStripeData
import com.obvizo.v2.data.DesignSettings
import com.stripe.android.model.Card

class CommerceCheckoutPaymentCreditCardView : CommerceCheckoutRadioButtonView {

    /**
     * Set only in initUI and read by most callbacks; reading it earlier throws. setContent avoids
     * this before initUI only because mDisplayCardFields starts as true.
     */
    lateinit var mViewModel: CommerceCheckoutViewModel

    /**
     * True while card entry is offered, so selecting the row expands the fields; false while a
     * saved card summary is shown instead.
     */
    var mDisplayCardFields = true

    /**
     * Property initializers run after the super constructor and before each secondary constructor
     * body, so the input exists when the constructors add it.
     */
    val inputCard: GBCardInputView = GBCardInputView(context)
    val saveCardCheckbox: CommerceCheckoutCheckboxView
    val modifyButton : GBButtonIcon

    /**
     * All three constructors repeat the same setup, so a change to one must be copied to the
     * others. Every findViewById result is used as non-null, so these ids must be present once
     * super returns.
     */
    constructor(context: Context) : super(context) {
        findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).addView(inputCard)
        saveCardCheckbox = CommerceCheckoutCheckboxView(context)
        findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).addView(saveCardCheckbox)

        modifyButton = GBButtonIcon(context)
        // RelativeLayout rules refer to siblings by id, and updateCreditCardView anchors the text
        // container LEFT_OF this id.
        modifyButton.id = R.id.view_to_display
        findViewById<RelativeLayout>(R.id.view_container).addView(modifyButton)

        (modifyButton.layoutParams as RelativeLayout.LayoutParams).apply {
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            addRule(RelativeLayout.CENTER_VERTICAL)
            modifyButton.layoutParams = this
        }
        // Stays hidden until a saved card source is shown.
        modifyButton.visibility = View.GONE

        // Seven dp of padding on every side, converted to pixels for the current density.
        val padding = UiUtils.convertDpToPixel(7f)
        modifyButton.setPadding(padding, padding, padding, padding)
        (findViewById<AppCompatImageView>(R.id.view_iv_icon).layoutParams as RelativeLayout.LayoutParams).apply {

            // The icon shrinks to its content width, so the text container anchored LEFT_OF it
            // gets the remaining space.
            width = RelativeLayout.LayoutParams.WRAP_CONTENT
            findViewById<AppCompatImageView>(R.id.view_iv_icon).layoutParams = this
        }
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).addView(inputCard)
        saveCardCheckbox = CommerceCheckoutCheckboxView(context)
        findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).addView(saveCardCheckbox)
        modifyButton = GBButtonIcon(context)
        modifyButton.id = R.id.view_to_display
        findViewById<RelativeLayout>(R.id.view_container).addView(modifyButton)
        (modifyButton.layoutParams as RelativeLayout.LayoutParams).apply {
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            addRule(RelativeLayout.CENTER_VERTICAL)
            modifyButton.layoutParams = this
        }
        modifyButton.visibility = View.GONE

        val padding = UiUtils.convertDpToPixel(7f)
        modifyButton.setPadding(padding, padding, padding, padding)

        (findViewById<AppCompatImageView>(R.id.view_iv_icon).layoutParams as RelativeLayout.LayoutParams).apply {

            width = ViewGroup.LayoutParams.WRAP_CONTENT
            findViewById<AppCompatImageView>(R.id.view_iv_icon).layoutParams = this
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).addView(inputCard)
        saveCardCheckbox = CommerceCheckoutCheckboxView(context)
        findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).addView(saveCardCheckbox)
        modifyButton = GBButtonIcon(context)
        modifyButton.id = R.id.view_to_display
        findViewById<RelativeLayout>(R.id.view_container).addView(modifyButton)
        (modifyButton.layoutParams as RelativeLayout.LayoutParams).apply {
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            addRule(RelativeLayout.CENTER_VERTICAL)
            modifyButton.layoutParams = this
        }
        modifyButton.visibility = View.GONE

        val padding = UiUtils.convertDpToPixel(7f)
        modifyButton.setPadding(padding, padding, padding, padding)
        (findViewById<AppCompatImageView>(R.id.view_iv_icon).layoutParams as RelativeLayout.LayoutParams).apply {

            width = ViewGroup.LayoutParams.WRAP_CONTENT
            findViewById<AppCompatImageView>(R.id.view_iv_icon).layoutParams = this
        }
    }

    /**
     * Must be called before the row is used, since it creates the view model and every listener
     * and observer.
     */
    override fun initUI(groupHandler: GBRadioGroupHandler, uiParams: UIParams) {
        super.initUI(groupHandler, uiParams)
        // The view model is scoped to the activity and keyed by sectionId, so views of the same
        // section share one instance. The cast throws if the view is hosted outside a
        // FragmentActivity.
        mViewModel =
            ViewModelProviders.of(context as FragmentActivity).get(uiParams.sectionId, CommerceCheckoutViewModel::class.java)

        // Input card UI setup
        val itemColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosPaymentfieldtextcolor(uiParams.sectionId,DesignSettings.DesignType.COMMERCE_BAG)

        // The payment field text colour styles the border, the text and the tint of the card
        // input.
        val cardInputParams = GBEditText.UIParams()
        cardInputParams.mFieldBorderColor = itemColor
        cardInputParams.mFieldTextFont = GBSettingsFont.Builder()
            .setDefaultColor(itemColor)
            .build()
        inputCard.initUIWithParams(cardInputParams)
        inputCard.setTintColor(itemColor)

        // Refills the fields from a payment method already held by the view model. Expiry is set
        // only when both month and year are non-null.
        if (mViewModel?.mPaymentMethodLiveData?.value != null) {
            // Pre-filling of the forms UIs
            inputCard.setCardNumber(mViewModel?.mPaymentMethodLiveData?.value?.card?.number)
            inputCard.setCardOwnersName(mViewModel?.mPaymentMethodLiveData?.value?.card?.name)
            mViewModel.mPaymentMethodLiveData.value?.card?.expMonth?.let { expMonth ->
                mViewModel.mPaymentMethodLiveData.value?.card?.expYear?.let { expYear ->
                    inputCard.setCardExpiry(expMonth, expYear)
                }
            }
            inputCard.setCardCVC(mViewModel?.mPaymentMethodLiveData?.value?.card?.cvc)
        }

        // A non-null card replaces the view model's payment card, and a null card clears it.
        // validCard is only logged.
        inputCard.setOnCardInputListener(object : GBCardInputView.OnCardInputListener {
            override fun onCardGenerated(card: Card?) {
                GBLog.d("CommerceCheckoutFragment","CommerceCheckoutFragment OnCardInput")
                val validCard = inputCard.cardObject
                GBLog.d("CommerceCheckoutPaymentCreditCardView",
                    "[STRIPE] CommerceCheckoutPaymentCreditCardView.validCard: ${validCard != null} inputCard: ${card != null}")
                if (card != null) {
                    // Update payment card method
                    mViewModel?.updatePaymentCard(card)
                } else {
                    // Remove selected payment card method
                    mViewModel?.removePaymentCard()
                }
            }
        })

        // A scan tap goes to the checkout callback, and the scanned result returns through the
        // mScannedCreditCard observer below.
        inputCard.setScanButtonListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mViewModel.onCheckoutViewCallback?.onScanCardClick()
            }
        })

        // Saving checkbox UI setup
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(uiParams.sectionId,DesignSettings.DesignType.COMMERCE_BAG)
        // The text font colour is used for both colour arguments, with the button background
        // colour and the localized register-card label.
        val checkboxParams = CommerceCheckoutCheckboxView.UIParams(uiParams.sectionId, textFont, textFont.color,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosButtonbackgroundcolor(uiParams.sectionId,DesignSettings.DesignType.COMMERCE_BAG),
            textFont.color,
            Languages.getShopCardRegister())


        saveCardCheckbox.initUI(checkboxParams)
        // Each tick or untick is written straight into the view model's save-card flag.
        saveCardCheckbox.findViewById<CheckBox>(R.id.view_checkbox).setOnCheckedChangeListener { _, isChecked ->
            mViewModel?.updateSaveCreditCard(isChecked)
        }
        // The !! requires the base infos to be loaded before initUI. Only for a guest who is not
        // logged in, with guest orders enabled, does the checkbox follow the create-account
        // toggle; null emissions are ignored.
        if (mViewModel?.mCommerceBaseInfosLiveData?.value?.guest_order_enabled!! && !GBApiUserManager.instance().isLoggedIn) {

            //keep checkbox display status up to date with create account display status
            mViewModel.mIsCreateAccountActive.observe(context as LifecycleOwner,
                Observer { isCreateAccountActive ->
                    if (isCreateAccountActive != null) saveCardCheckbox!!.visibility =
                        if (isCreateAccountActive) View.VISIBLE else View.GONE
                })
        }

        //add a top margin above the save card checkbox
        val verticalMargin = context.resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)

        (saveCardCheckbox.layoutParams as LinearLayout.LayoutParams).apply {
            // The cast requires the extra container's layout to be a LinearLayout.
            topMargin = verticalMargin
            saveCardCheckbox.layoutParams = this
        }

        // Styled at level 2 with the section's modify-card button settings.
        modifyButton.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifycardbutton(uiParams.sectionId,DesignSettings.DesignType.COMMERCE_BAG))
        modifyButton.setText(Languages.getModify())

        // The emitted value is ignored and the live value is read again. If the view model holds
        // no default source, the signed-in user's stored default is used, so a returning customer
        // sees their saved card even before the view model has Stripe data.
        mViewModel.mStripeData.observe(context as LifecycleOwner, Observer { stripeData: GBCustomerStripeData? ->
            val creditCardSource = mViewModel.mStripeData.value?.defaultCustomerSource
                ?: GBAppUser.instance().customer?.stripeData?.defaultCustomerSource
            updateCreditCardView(creditCardSource)
        })

        // Each scan result is passed to the input to fill its fields.
        mViewModel.mScannedCreditCard.observe(context as LifecycleOwner, Observer {
            inputCard.fillCreditCardFromScan(it)
        })
    }

    /**
     * Runs after initUI only when a saved card is displayed, since the view model is touched only
     * then.
     */
    override fun setContent(
        id: String,
        titleText: String,
        tertiaryText: String?,
        iconUrl: String?
    ) {
        super.setContent(id, titleText, tertiaryText, iconUrl)

        // The base title is replaced with the card summary using the same fallback as the Stripe
        // observer; with no source, the base title stays.
        if (!mDisplayCardFields) {
            val viewmodelCard = mViewModel?.mStripeData?.value?.defaultCustomerSource
                ?: GBAppUser.instance().customer?.stripeData?.defaultCustomerSource
            if (viewmodelCard != null) {
                val text = "${Languages.getCommerceCheckoutCreditCard()} ${CreditCardFormatter.getOneLineCardInfo(viewmodelCard.card)}"
                findViewById<GBTextView>(R.id.view_tv_title).text = text
            }
        }
    }

    // region Other functions
    private fun updateCreditCardView(creditCard: GBCustomerSource?) {
        // The row has two states. With a source that has a card, it shows a summary with a modify
        // button; otherwise it shows the icon and the entry fields.
        if (creditCard != null && creditCard?.card != null) {
            modifyButton.visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.view_iv_icon).visibility = View.GONE

            //update uiparams to match icon display visibility
            uiParams?.hasIcon = false

            // The fields are collapsed whatever the selection state, because the saved card stands
            // in for them.
            findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).visibility = View.GONE
            val text = "${Languages.getCommerceCheckoutCreditCard()} ${CreditCardFormatter.getOneLineCardInfo(creditCard.card)}"
            findViewById<GBTextView>(R.id.view_tv_title).text = text
            mDisplayCardFields = false

            (findViewById<LinearLayout>(R.id.view_text_container).layoutParams as RelativeLayout.LayoutParams).apply {
                // The text stops left of the modify button so the summary does not run under it.
                addRule(RelativeLayout.LEFT_OF, modifyButton.id)
                findViewById<LinearLayout>(R.id.view_text_container).layoutParams = this
            }

            // Two lines let the card label and its details wrap.
            findViewById<GBTextView>(R.id.view_tv_title).maxLines = 2

            //update payment card method
            if (mViewModel?.mPaymentMethodLiveData?.value?.customerSource !== creditCard)
                // The check above compares by identity, so the same source object seen again on a
                // later emission is not pushed a second time; an equal but distinct object is
                // pushed.
                mViewModel?.updatePaymentCard(creditCard)
        } else {
            // With no usable source, the icon layout returns and the text is anchored left of the
            // icon again.
            modifyButton.visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.view_iv_icon).visibility = View.VISIBLE

            //update uiparams to match icon display visibility
            uiParams?.hasIcon = true

            (findViewById<LinearLayout>(R.id.view_text_container).layoutParams as RelativeLayout.LayoutParams).apply {

                addRule(RelativeLayout.LEFT_OF, findViewById<AppCompatImageView>(R.id.view_iv_icon).id)
                findViewById<LinearLayout>(R.id.view_text_container).layoutParams = this
            }

            findViewById<GBTextView>(R.id.view_tv_title).maxLines = 1

            // Fields reopen only if the row is already selected; an unselected row stays collapsed
            // until changeSelectState expands it.
            if (isSelected) {
                findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).visibility = View.VISIBLE
            }
            mDisplayCardFields = true
        }
    }

    /**
     * Repeated calls with the current state do nothing. Expansion is animated through the parent's
     * delayed transition, and collapse is not. While a saved card is shown the container is left
     * hidden.
     */
    override fun changeSelectState(isChecked: Boolean) {
        if (isChecked != isSelected) {
            super.changeSelectState(isChecked)

            if (mDisplayCardFields) {
                if (isChecked) {
                    (this.parent as? ViewGroup)?.let {
                        TransitionManager.beginDelayedTransition(it)
                    }
                    findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).visibility = View.VISIBLE
                } else {
                    findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).visibility = View.GONE
                }
            }
        }
    }

}
