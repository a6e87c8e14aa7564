/*
 * Builds the payment-method step of checkout as a custom view. It inflates a layout holding a
 * radio-button list and an empty-state box, and initUI styles both from section design settings.
 * updateCheckoutOrder then fills the list: it filters the order's payment services through
 * per-module activation checks, creates one radio button per remaining service (a credit-card
 * variant for Stripe), and hands them to a GBRadioGroupHandler keyed by service name. The
 * handler's stored name list decides whether the buttons are rebuilt. The view model's stored
 * payment choice, or else the first valid service, decides the selection.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPaymentCreditCardView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.common.StripeUtils
import com.obvizo.v2.commerce.core.data.GBGooglePayManager
import com.obvizo.v2.commerce.module.payment.googlepay.GBPaymentGPayModuleManager
import com.obvizo.v2.commerce.module.payment.mercadopago.GBPaymentMercadoPagoModuleManager
import com.obvizo.v2.commerce.module.payment.offlinepayment.GBOfflinePaymentModuleManager
import com.obvizo.v2.commerce.module.payment.paypal.GBPaymentPaypalModuleManager
import com.obvizo.v2.commerce.module.payment.sandbox.GBPaymentSandboxModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo.PaymentType as GBPaymentType
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.nexolife.nancyamancio.GBCommerceModule.R as ModuleR

/**
 * Payment methods checkout view component
 * The container view computes the available payments methods, sends the data to the
 * [GBRadioGroupHandler].
 * And displays its child views.
 */
class CommerceCheckoutPaymentContainer : CommerceCheckoutBaseView {

    /**
     * Must be assigned from outside before any read; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragmentManager: FragmentManager

    /**
     * Owns the buttons inside view_rd_btn_container, and all later rebuilding and selection go
     * through it. Each constructor assigns it after inflating, because it is a non-null var with
     * no initializer.
     */
    var radioGroupHandler: GBRadioGroupHandler

    /**
     * All three constructors repeat the same steps: inflate the payment layout into this view,
     * find the radio container, and wrap it in the handler. The lookup must follow the inflate,
     * since the container only exists once the layout is attached.
     */
    constructor(ctx: Context) : super(ctx) {
        LayoutInflater.from(context).inflate(ModuleR.layout.commerce_checkout_paymentmethod_layout, this, true)
        val rdBtnLayout = findViewById<LinearLayout>(R.id.view_rd_btn_container)
        this.radioGroupHandler = GBRadioGroupHandler(rdBtnLayout)
    }

    /**
     * Used for XML inflation; the setup is the same as in the one-argument constructor.
     */
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        LayoutInflater.from(context).inflate(ModuleR.layout.commerce_checkout_paymentmethod_layout, this, true)
        val rdBtnLayout = findViewById<LinearLayout>(R.id.view_rd_btn_container)
        this.radioGroupHandler = GBRadioGroupHandler(rdBtnLayout)
    }

    constructor(ctx: Context, attrs: AttributeSet, defStyleAttr: Int) : super(ctx, attrs, defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(ModuleR.layout.commerce_checkout_paymentmethod_layout, this, true)
        val rdBtnLayout = findViewById<LinearLayout>(R.id.view_rd_btn_container)
        this.radioGroupHandler = GBRadioGroupHandler(rdBtnLayout)
    }

    /**
     * Applies the styling that does not depend on order data: the background, the empty-message
     * font and text, and the bordered empty box. All design values are read for the COMMERCE_BAG
     * design type.
     */
    override fun initUI(sectionId: String) {
        super.initUI(sectionId)
        // Containers style
        val sectionDesignType = DesignSettings.DesignType.COMMERCE_BAG
        // The background is the list background color with the configured opacity applied through
        // UiUtils.addOpacity.
        setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                    sectionId,
                    sectionDesignType
                ),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                    sectionId,
                    sectionDesignType
                )
            )
        )
        // Empty status
        findViewById<GBTextView>(R.id.view_tv_emptymessage).gbSettingsFont =
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                sectionId,
                sectionDesignType
            )
        findViewById<GBTextView>(R.id.view_tv_emptymessage).text =
            Languages.getCommerceCheckoutPaymentEmptyMessage()
        // A ShapeDrawable created without a shape draws a rectangle over its bounds, so a STROKE
        // paint 1dp wide gives a thin outline around the empty box rather than a filled
        // background.
        val emptyContainerBorder = ShapeDrawable()
        emptyContainerBorder.paint.style = Paint.Style.STROKE
        emptyContainerBorder.paint.strokeWidth = UiUtils.convertDpToPixel(1f).toFloat()
        emptyContainerBorder.paint.color =
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(
                mSectionID,
                sectionDesignType
            )
        findViewById<FrameLayout>(R.id.view_empty_container).background = emptyContainerBorder
    }

    /**
     * Refreshes the title and the payment list from an order. The title always updates. With a
     * null order nothing else changes, so the earlier buttons, selection and container visibility
     * stay as they were.
     */
    fun updateCheckoutOrder(sectionId: String, gbOrder: GBOrder?) {

        var titleFont: GBSettingsFont

        // Logged-in users see the payment subtitle text in the title font; everyone else sees the
        // payment heading in the block-title font.
        if (GBApiUserManager.instance().isLoggedIn) {
            titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            )
            findViewById<TextView>(R.id.view_tv_title).text =
                Languages.getCommerceCheckoutPaymentSubtitle()
        } else {
            titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            )
            findViewById<TextView>(R.id.view_tv_title).text =
                Languages.getCommerceCheckoutPayment()
        }
        // Title
        findViewById<GBTextView>(R.id.view_tv_title).gbSettingsFont = titleFont

        // Checking if we have any available payment methods
        gbOrder?.let {
            // hasPaymentMethods chooses between the list and the empty box, and both branches
            // toggle the two containers as a pair, so exactly one of them is visible.
            if (it.hasPaymentMethods()) {

                // Updating the UI
                findViewById<FrameLayout>(R.id.view_empty_container).visibility = View.GONE
                // The buttons are rebuilt only when isNewDataEquals returns false for the order's
                // service-name list. After a rebuild, listData is set to that full list, including
                // services that got no button, and the next call compares against it. For example,
                // two calls with [STRIPE, PAYPAL] rebuild once; the second call keeps the existing
                // buttons.
                findViewById<LinearLayout>(R.id.view_rd_btn_container).visibility = View.VISIBLE

                // Checking if the new data is equals to the one already in the view
                if (!radioGroupHandler.isNewDataEquals(gbOrder.availablePaymentMethods.listServicesNames)) {

                    // Resetting the radio group
                    radioGroupHandler.reset()

                    // Styles
                    val optionTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID,
                            DesignSettings.DesignType.COMMERCE_BAG)
                    // Its colors are set on the object returned by the settings getter before
                    // being shared by every button built in the loop.
                    optionTitleFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(
                            mSectionID,
                            DesignSettings.DesignType.COMMERCE_BAG)
                    optionTitleFont.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(
                            mSectionID,
                            DesignSettings.DesignType.COMMERCE_BAG)

                    // Only a normal color is set on the subtitle font; unlike the title font, it
                    // gets no selected color here.
                    val optionSubtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID,
                            DesignSettings.DesignType.COMMERCE_BAG)
                    optionSubtitleFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(
                            mSectionID,
                            DesignSettings.DesignType.COMMERCE_BAG)

                    // Populating the radio group handler with the button views
                    for (paymentMethod in gbOrder.availablePaymentMethods.services) {

                        // UI params
                        val uiParams = CommerceCheckoutRadioButtonView.UIParams(
                            sectionId = mSectionID!!,
                            titleFont = optionTitleFont,
                            subtitleFont = optionSubtitleFont,
                            borderColor = DesignSettings
                                .getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(
                                    mSectionID,
                                    DesignSettings.DesignType.COMMERCE_BAG
                                ),
                            backgroundColor = DesignSettings
                                .getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(
                                    mSectionID,
                                    DesignSettings.DesignType.COMMERCE_BAG
                                ),
                            selectedBackgroundColor = DesignSettings
                                .getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(
                                    mSectionID,
                                    DesignSettings.DesignType.COMMERCE_BAG
                                ),
                            radioButtonColor = DesignSettings
                                .getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(
                                    mSectionID,
                                    DesignSettings.DesignType.COMMERCE_BAG
                                ),
                            selectedRadioButtonColor = DesignSettings
                                .getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(
                                    mSectionID,
                                    DesignSettings.DesignType.COMMERCE_BAG
                                ),
                            borderRadioButtonColor = Color.parseColor("#E0E0E0"),
                            hasRadioButton = true
                        )

                        // Adding to the radio button handler if valid
                        if (isPaymentMethodValid(paymentMethod)) {
                            // Only services that pass isPaymentMethodValid get a button, so the
                            // handler may hold fewer buttons than the order has services. Stripe
                            // uses the credit-card view so that its modify button can be wired up.
                            val radioBtn =
                                if (paymentMethod == GBPaymentType.STRIPE) {
                                    CommerceCheckoutPaymentCreditCardView(this.context)
                                            .also {
                                                // The listener captures the sectionId argument of
                                                // this call, not mSectionID.
                                                it.modifyButton.setOnClickListener {
                                                    displayModifyPaymentCard(sectionId)
                                                }
                                            }
                                } else {
                                    CommerceCheckoutRadioButtonView(this.context)
                                }
                            // initUI receives the handler and the shared style. The service name
                            // passed first to setContent is the id that selectRadioButtonById
                            // matches later.
                            radioBtn.initUI(radioGroupHandler, uiParams)
                            radioBtn.setContent(
                                paymentMethod.serviceName,
                                getPaymentMethodName(paymentMethod),
                                null,
                                null
                            )
                            // Types without an icon case are passed through as a null drawable.
                            radioBtn.setIconDrawable(getPaymentMethodIcon(paymentMethod))
                            radioGroupHandler.addRadioButton(radioBtn)
                        }
                    }

                    // Passing the list of payment methods IDs to the radio group handler
                    radioGroupHandler.listData = gbOrder.availablePaymentMethods.listServicesNames
                }

                // Check the selected payment method and refresh the view
                val previousSelection = mViewModel?.mPaymentMethodLiveData?.value
                // A stored selection other than UNKNOWN wins over the default. Without a view
                // model or a stored value, the default applies.
                if (previousSelection != null && previousSelection.selectedPaymentMethod != GBPaymentType.UNKNOWN) {
                    // A stored choice is matched by its service name. If there is no stored choice
                    // and the handler already has a selection, that selection is kept. The default
                    // path calls isPaymentMethodValid again, so module activation and Google Pay
                    // readiness are read a second time. For example, services [FAKE, PAYPAL] with
                    // PayPal active select PAYPAL, because FAKE never validates.
                    radioGroupHandler.selectRadioButtonById(
                        mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod?.serviceName
                    )
                } else if (radioGroupHandler.currentSelection == null) {
                    // Default selection -> first one that got a button
                    radioGroupHandler.selectRadioButtonById(
                        gbOrder.availablePaymentMethods.services.firstOrNull { isPaymentMethodValid(it) }?.serviceName
                    )
                }

            } else {
                // No payment methods available
                radioGroupHandler.reset()
                // Reached when an order exists but hasPaymentMethods is false; the handler is
                // reset before the empty box replaces the list.
                findViewById<FrameLayout>(R.id.view_empty_container).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.view_rd_btn_container).visibility = View.GONE
            }
        }
    }

    /**
     * Forwards a tap on the Stripe modify button to the view model's checkout callback. With no
     * view model or no callback, the tap does nothing.
     */
    protected fun displayModifyPaymentCard(sectionId: String) {
        mViewModel?.onCheckoutViewCallback?.onDisplayModifyCardClick()
    }

    /**
     * Returns user friendly payment method description
     */
    private fun getPaymentMethodName(paymentMethod: GBPaymentType): String {

        // Maps a payment type to its button title. Stripe, fake, offline and Mercado Pago use
        // localized strings. ONECLICK and GPAY both show the literal Google Pay, and types without
        // a case, such as SANDBOX, get an empty title.
        return when (paymentMethod) {
            GBPaymentType.STRIPE -> Languages.getCommerceCheckoutCreditCard()
            GBPaymentType.FAKE -> Languages.getCommerceCheckoutFakePayment()
            GBPaymentType.OFFLINE -> Languages.getCommerceCheckoutOfflinePayment()

            GBPaymentType.MERCADO_PAGO -> Languages.getCommerceCheckoutMercado()
            GBPaymentType.ONECLICK -> "Google Pay"
            GBPaymentType.GPAY -> "Google Pay"
            GBPaymentType.PAYPAL -> "Paypal"

            GBPaymentType.PAYMENT_REQUEST -> "Payment request api"

            GBPaymentType.UNKNOWN -> ""
            else -> ""
        }
    }

    /**
     * Returns the payment method icon
     */
    private fun getPaymentMethodIcon(paymentMethod: GBPaymentType): Drawable? {
        return when (paymentMethod) {
            // Stripe gets a brand icon from StripeUtils under the key Multi. Vector resources
            // cover Mercado Pago, PayPal and both Google Pay types, and every other type has no
            // icon.
            GBPaymentType.STRIPE -> StripeUtils.getSvgBrandIcon("Multi")
            GBPaymentType.MERCADO_PAGO -> DataManager.getVectorDrawableFromResource(ModuleR.drawable.ic_mercado_pago)
            GBPaymentType.PAYPAL -> DataManager.getVectorDrawableFromResource(ModuleR.drawable.ic_payment_paypal)
            GBPaymentType.ONECLICK -> DataManager.getVectorDrawableFromResource(ModuleR.drawable.ic_payment_gpay)
            GBPaymentType.GPAY -> DataManager.getVectorDrawableFromResource(ModuleR.drawable.ic_payment_gpay)
            GBPaymentType.PAYMENT_REQUEST -> null
            else -> null
        }
    }

    /**
     * Validates the selected payment method
     * Checks if it's activated
     * @param paymentMethod: [GBPaymentType]
     */
    private fun isPaymentMethodValid(paymentMethod: GBPaymentType): Boolean {
        // The when is used as a statement. An inactive module returns false at once, an active one
        // falls through to the Google Pay check below, and FAKE is always rejected. Types without
        // a case, such as UNKNOWN, PAYMENT_REQUEST and ONECLICK, skip the activation checks
        // entirely.
        when (paymentMethod) {
            GBPaymentType.STRIPE -> if (!GBPaymentStripeModuleManager.getInstance().isModuleActivated) {
                return false
            }
            GBPaymentType.PAYPAL -> if (!GBPaymentPaypalModuleManager.getInstance().isModuleActivated) {
                return false
            }
            GBPaymentType.MERCADO_PAGO -> if (!GBPaymentMercadoPagoModuleManager.isModuleActivated) {
                return false
            }
            GBPaymentType.GPAY -> {
                if (!GBPaymentGPayModuleManager.getInstance().isModuleActivated) {
                    return false
                }
            }
            // Sandbox can pass here yet has no name or icon case, so its button shows an empty
            // title and no icon.
            GBPaymentType.SANDBOX -> if (!GBPaymentSandboxModuleManager.getInstance().isModuleActivated) {
                return false
            }
            GBPaymentType.OFFLINE -> if (!GBOfflinePaymentModuleManager.isModuleActivated) {
                return false
            }
            GBPaymentType.FAKE -> return false
            else -> {}
        }

        // Extra validation step for googlepay
        return if (paymentMethod == GBPaymentType.ONECLICK || paymentMethod == GBPaymentType.GPAY) {
            // GPAY needs both an active module and a true readiness value, while ONECLICK needs
            // only readiness. While the readiness LiveData holds no value, a NullPointerException
            // is thrown to the caller, which is either the button loop or the default-selection
            // lookup.
            GBGooglePayManager.getInstance().isReadyToPayLiveData.value ?: throw java.lang.NullPointerException()
        } else {
            // Every other type that reached this point is valid; for example, PAYPAL with its
            // module active returns true here.
            true
        }
    }

}
