/*
 * Builds and refreshes the payment-method block of the fast checkout as a list of radio options.
 * Each constructor inflates the same layout and wraps its option container in radioGroupHandler.
 * initUI applies the section's background, the empty-message font and text, and a 1dp outline
 * around the empty box. updateCheckoutOrder then shows either that empty box or one option for
 * each service that passes isPaymentMethodValid. Options are rebuilt only when the order's service
 * names differ from the last list passed to the handler. After that, a selection is restored from
 * the view model, or the first valid service is picked when nothing is selected.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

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

import androidx.fragment.app.FragmentManager

import com.obvizo.v2.commerce.R.id
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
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
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.nexolife.nancyamancio.GBCommerceModule.R

class CommerceFastCheckoutPaymentContainer : CommerceCheckoutBaseView {

    /**
     * Handler over the view_rd_btn_container layout; it receives the option views, the current
     * selection and the service-name list that updateCheckoutOrder compares against to decide
     * whether to rebuild.
     */
    var radioGroupHandler : GBRadioGroupHandler
    /**
     * lateinit, so reading it before assignment throws; nothing in this class assigns or reads it.
     */
    lateinit var fragmentManager : FragmentManager

    /**
     * All three constructors repeat the same inflate-and-wrap steps, so radioGroupHandler is set
     * from construction on, before initUI or updateCheckoutOrder can run.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)
        val radioButtonsContainer = findViewById<LinearLayout>(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(radioButtonsContainer)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)
        val radioButtonsContainer = findViewById<LinearLayout>(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(radioButtonsContainer)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)
        val radioButtonsContainer = findViewById<LinearLayout>(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(radioButtonsContainer)
    }

    /**
     * Styles only the static parts: background, empty-message font and text, and the empty-box
     * outline; the option rows are built later in updateCheckoutOrder.
     */
    override fun initUI(sectionID: String?) {
        super.initUI(sectionID)
        val design = DesignSettings.DesignType.COMMERCE_BAG
        val backgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionID, design)
        val backgroundAlpha = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionID, design)
        // The configured list opacity is folded into the background color before it is applied to
        // the whole container.
        setBackgroundColor(UiUtils.addOpacity(backgroundColor, backgroundAlpha))

        findViewById<GBTextView>(R.id.view_tv_emptymessage).setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionID, design))
        findViewById<GBTextView>(R.id.view_tv_emptymessage).text = Languages.getCommerceCheckoutPaymentEmptyMessage()

        // A stroke-only ShapeDrawable paints just the outline, so the empty box keeps the
        // container background behind it.
        val border = ShapeDrawable()
        border.paint.style = Paint.Style.STROKE
        border.paint.strokeWidth = UiUtils.convertDpToPixel(1f).toFloat()
        border.paint.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, design)
        findViewById<FrameLayout>(R.id.view_empty_container).background = border
    }

    /**
     * The title is set even for a null order; in that case the method returns right after, leaving
     * the previous options or empty state as they were.
     */
    fun updateCheckoutOrder(sectionId: String?, order: GBOrder?) {
        val design = DesignSettings.DesignType.COMMERCE_BAG

        //region UI
        val blockTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, design)
        findViewById<GBTextView>(R.id.view_tv_title).text = Languages.getCommerceCheckoutPayment()
        findViewById<GBTextView>(R.id.view_tv_title).setGBSettingsFont(blockTitleFont)
        //endregion

        //region GBORDER NULL CASE
        if(order == null) return
        //endregion

        if (order.hasPaymentMethods()) {
            // show payment methods
            findViewById<FrameLayout>(R.id.view_empty_container).visibility = View.GONE
            findViewById<LinearLayout>(R.id.view_rd_btn_container).visibility = View.VISIBLE

            // With an unchanged list of service names, the existing views and their selection are
            // kept and only the selection logic below runs.
            if (!radioGroupHandler.isNewDataEquals(order.availablePaymentMethods.listServicesNames)) {
                // Previous option views are cleared before the new ones are added, so a changed
                // list does not leave stale rows behind.
                radioGroupHandler.reset()
                val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, design)
                // One title font object and one text font object are recolored here and then
                // passed to every option built in the loop.
                titleFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, design)
                titleFont.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, design)

                val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, design)
                textFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, design)


                for (paymentMethod in order.availablePaymentMethods.services){
                    // mSectionID must be non-null whenever there are options to build; the !!
                    // throws otherwise.
                    val uiParams = CommerceCheckoutRadioButtonView.UIParams(mSectionID!!,
                            titleFont,
                            textFont,
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, design),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, design),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, design),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, design),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, design),
                            Color.parseColor("#E0E0E0"),
                            true
                    )

                    // A service that fails validation gets no view, but its name still stays in
                    // the list later passed to setListData.
                    if(isPaymentMethodValid(paymentMethod)){
                        // STRIPE gets the card view, whose modify button forwards to
                        // displayModifyPaymentCard; every other type gets a plain radio view. Both
                        // are set up through the same four calls below.
                        val view = if (paymentMethod == GBPaymentServicesInfo.PaymentType.STRIPE) {
                            CommerceCheckoutPaymentCreditCardView(context).also {
                                it.modifyButton.setOnClickListener { displayModifyPaymentCard(sectionId) }
                            }
                        }else{
                            CommerceCheckoutRadioButtonView(context)
                        }

                        view.initUI(radioGroupHandler, uiParams)
                        // serviceName serves as the option id; selectRadioButtonById below looks
                        // options up by this same value.
                        view.setContent(paymentMethod.serviceName, getPaymentMethodName(paymentMethod), null, null)
                        view.setIconDrawable(getPaymentMethodIcon(paymentMethod))
                        radioGroupHandler.addRadioButton(view)
                    }
                }

                // Stored only after a rebuild, so the next call with the same names takes the fast
                // path at the isNewDataEquals check.
                radioGroupHandler.setListData(order.availablePaymentMethods.listServicesNames)
            }

            // A stored selection other than UNKNOWN is restored by its service name. Without a
            // view model or a stored value, the default below applies.
            if (mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod.let { it != null && it != GBPaymentServicesInfo.PaymentType.UNKNOWN }) {
                radioGroupHandler.selectRadioButtonById(mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod?.serviceName)
            }else{
                // select the first payment method if null
                if(radioGroupHandler.getCurrentSelection() == null){
                    // Uses the first entry of services that got a view.
                    radioGroupHandler.selectRadioButtonById(order.availablePaymentMethods.services.firstOrNull { isPaymentMethodValid(it) }?.serviceName)
                }
            }

        } else {
            // show empty message
            radioGroupHandler.reset()
            // The empty state hides the option container and shows the outlined message box in its
            // place.
            findViewById<FrameLayout>(R.id.view_empty_container).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.view_rd_btn_container).visibility = View.GONE
        }
    }

    /**
     * GPAY and ONECLICK share a label. Any type without a case, UNKNOWN for example, gets an empty
     * string.
     */
    private fun getPaymentMethodName(paymentMethod: GBPaymentServicesInfo.PaymentType) : String{
        return when(paymentMethod){
            GBPaymentServicesInfo.PaymentType.STRIPE -> Languages.getCommerceCheckoutCreditCard()
            GBPaymentServicesInfo.PaymentType.MERCADO_PAGO -> Languages.getCommerceCheckoutMercado()
            GBPaymentServicesInfo.PaymentType.PAYPAL -> "Paypal"
            GBPaymentServicesInfo.PaymentType.SANDBOX -> Languages.getCommerceCheckoutFakePayment()
            GBPaymentServicesInfo.PaymentType.GPAY -> "Google Pay"
            GBPaymentServicesInfo.PaymentType.ONECLICK -> "Google Pay"
            GBPaymentServicesInfo.PaymentType.OFFLINE -> Languages.getCommerceCheckoutOfflinePayment()
            GBPaymentServicesInfo.PaymentType.PAYMENT_REQUEST -> "Payment request api"
            else -> ""
        }

    }
    /**
     * STRIPE uses a brand icon looked up with the key "Multi". Types without a case, such as
     * SANDBOX, OFFLINE and PAYMENT_REQUEST, get a null icon.
     */
    private fun getPaymentMethodIcon(paymentMethod: GBPaymentServicesInfo.PaymentType) : Drawable?{
        return when(paymentMethod){
            GBPaymentServicesInfo.PaymentType.STRIPE -> StripeUtils.getSvgBrandIcon("Multi")
            GBPaymentServicesInfo.PaymentType.MERCADO_PAGO -> DataManager.getVectorDrawableFromResource(R.drawable.ic_mercado_pago)
            GBPaymentServicesInfo.PaymentType.PAYPAL -> DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_paypal)
            GBPaymentServicesInfo.PaymentType.GPAY -> DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_gpay)
            GBPaymentServicesInfo.PaymentType.ONECLICK -> DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_gpay)
            else -> null
        }
    }

    /**
     * Two gates apply. Six types require their module to be activated, FAKE is always rejected,
     * and any other type passes the first gate. GPAY and ONECLICK must also be ready to pay.
     * Example: GPAY with its module active but a ready-to-pay value of false returns false.
     */
    private fun isPaymentMethodValid(paymentMethod: GBPaymentServicesInfo.PaymentType) : Boolean{
        // a payment method is only offered when its module is activated
        when (paymentMethod) {
            GBPaymentServicesInfo.PaymentType.STRIPE -> { if(!GBPaymentStripeModuleManager.getInstance().isModuleActivated) return false }
            GBPaymentServicesInfo.PaymentType.PAYPAL -> { if(!GBPaymentPaypalModuleManager.getInstance().isModuleActivated) return false }
            GBPaymentServicesInfo.PaymentType.MERCADO_PAGO -> { if(!GBPaymentMercadoPagoModuleManager.isModuleActivated) return false }
            GBPaymentServicesInfo.PaymentType.GPAY -> { if(!GBPaymentGPayModuleManager.getInstance().isModuleActivated) return false }
            GBPaymentServicesInfo.PaymentType.SANDBOX -> { if(!GBPaymentSandboxModuleManager.getInstance().isModuleActivated) return false }
            GBPaymentServicesInfo.PaymentType.OFFLINE -> { if(!GBOfflinePaymentModuleManager.isModuleActivated) return false }
            GBPaymentServicesInfo.PaymentType.FAKE -> return false
            else -> {}
        }
        // check ready to pay
        if(paymentMethod == GBPaymentServicesInfo.PaymentType.GPAY || paymentMethod == GBPaymentServicesInfo.PaymentType.ONECLICK){
            // isReadyToPayLiveData must already hold a value here; the !! throws on null.
            return GBGooglePayManager.getInstance().isReadyToPayLiveData.value!!
        }

        return true
    }

    /**
     * Forwards the card-modify click to the view model's checkout callback and does nothing when
     * either is null.
     */
    protected fun displayModifyPaymentCard(sectionID: String?) {
        mViewModel?.onCheckoutViewCallback?.onDisplayModifyCardClick()
    }
}
