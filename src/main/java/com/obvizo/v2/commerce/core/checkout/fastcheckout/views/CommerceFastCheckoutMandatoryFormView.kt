/*
 * Shows a checkout form section with a company field and a VAT number field, and keeps an order in
 * step with what the user types. initUI must run before anything else: it takes mOrderLiveData
 * from the view model, styles both fields from the section's design fonts and attaches the two
 * text watchers. updateOrder copies an order's values into the visible fields and stores it as
 * mCurrentOrder. The watchers write focused edits back into that same order object and call
 * updateOrderOnServer, which waits for a pause in typing and then publishes the order with
 * toUpdateOnServer set. getFieldViewWithError and displayFieldError look for visible fields that
 * are not ready to send, checking company before VAT.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_fast_checkout_mandatory_form_layout.view.*

open class CommerceFastCheckoutMandatoryFormView : CommerceFastCheckoutBaseView {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_mandatory_form_layout, this, true)
    }

    // Assigned only in initUI, and only when the view model exposes order live data.
    // updateOrderOnServer reads it without a check, so publishing before it is assigned throws
    // UninitializedPropertyAccessException.
    lateinit var mOrderLiveData: MutableLiveData<GBOrder>
    // The watchers change this order in place. While it is null, typing only marks the form as
    // being edited and nothing is published.
    open var mCurrentOrder: GBOrder? = null
    val mVatTextWatcher = onVatTextWatch()
    val mCompanyTextWatcher = onCompanyTextWatch()
    // One shared handler, so removeCallbacksAndMessages(null) in updateOrderOnServer can cancel
    // any publish still waiting. The no-argument constructor binds it to the looper of the thread
    // that creates the view.
    val mUpdateOrderDelayHandler = Handler()

    override fun initUI(sectionId: String?)
    {
        super.initUI(sectionId)
        if (mViewModel?.mOrderLiveData != null)
        {
            mOrderLiveData = mViewModel?.mOrderLiveData!!
        }

        setPadding(0, 0, 0, 0)

        val fieldParams = GBAbsField.UIParams()
        val designType = DesignSettings.DesignType.COMMERCE_BAG
        val fieldTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, designType)
        val fieldValueFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, designType)
        fieldParams.mFieldBackgroundColor = Color.TRANSPARENT
        fieldParams.mFieldTextFont = fieldTitleFont
        // The label and the border both take the colour of the value font, while the text itself
        // uses the subtitle font.
        fieldParams.mLabelColor = fieldValueFont.color
        fieldParams.mFieldBorderColor = fieldValueFont.color

        initCompanyField(fieldParams)
        initVatField(fieldParams)
    }

    private fun initCompanyField(fieldParams: GBAbsField.UIParams)
    {
        // The company field starts hidden. updateOrder, the publish check and the error checks all
        // skip it while it is not VISIBLE.
        view_tv_company_mandatory_field.visibility = View.GONE
        // Falls back to OPTIONAL when there is no view model, no live data, or no value yet.
        view_tv_company_mandatory_field.initField(fieldParams, mViewModel?.mCommerceBaseInfosLiveData?.value?.company_visibility ?: GBCommerceBaseInfos.FieldVisibility.OPTIONAL)
        view_tv_company_mandatory_field.setLabel(Languages.getShopCompany())
        view_tv_company_mandatory_field.inputType = (InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_CLASS_TEXT)

        view_tv_company_mandatory_field.editTextContainer.textWatcherQueue.add(mCompanyTextWatcher)
        // Removes the left and right padding of the field background and keeps its current top and
        // bottom padding.
        view_tv_company_mandatory_field.editTextContainer.backgroundView.setPadding(0,
            view_tv_company_mandatory_field.editTextContainer.backgroundView.paddingTop,
            0,
            view_tv_company_mandatory_field.editTextContainer.backgroundView.paddingBottom)
    }

    private fun initVatField(fieldParams: GBAbsField.UIParams)
    {
        // Uses the same OPTIONAL fallback as the company field, reached here through an explicit
        // null check.
        var vatVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        if (mViewModel?.mCommerceBaseInfosLiveData?.value != null)
        {
            vatVisibility = mViewModel?.mCommerceBaseInfosLiveData?.value!!.vat_number_visibility
        }
        view_tv_vat_number_mandatory_field.initField(fieldParams, vatVisibility)
        view_tv_vat_number_mandatory_field.setLabel(Languages.getShopVatNumber())
        // Replaces any existing filters on the edit text, so the VAT number is capped at 50
        // characters.
        view_tv_vat_number_mandatory_field.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        view_tv_vat_number_mandatory_field.inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_CLASS_TEXT

        view_tv_vat_number_mandatory_field.editTextContainer.textWatcherQueue.add(mVatTextWatcher)
        view_tv_vat_number_mandatory_field.editTextContainer.backgroundView.setPadding(0,
            view_tv_vat_number_mandatory_field.editTextContainer.backgroundView.paddingTop,
            0,
            view_tv_vat_number_mandatory_field.editTextContainer.backgroundView.paddingBottom)
    }

    fun updateOrder(order: GBOrder?)
    {
        order?.let {

            // Only visible fields are touched. A valid value is written in, and an invalid one
            // clears the field. For example, a null company with the field visible leaves it
            // empty.
            if (Utils.isStringValid(it.company) && view_tv_company_mandatory_field.visibility == View.VISIBLE) {
                view_tv_company_mandatory_field.setText(it.company)
            }
            else if (!Utils.isStringValid(it.company) && view_tv_company_mandatory_field.visibility == View.VISIBLE)
            {
                view_tv_company_mandatory_field.editTextContainer.clearText()
            }

            if (Utils.isStringValid(it.vatNumber) && view_tv_vat_number_mandatory_field.visibility == View.VISIBLE) {
                view_tv_vat_number_mandatory_field.setText(it.vatNumber)
                // This early return still stores the order, so both exits leave mCurrentOrder in
                // the same state. A null order reaches the last line and resets mCurrentOrder to
                // null.
                mCurrentOrder = order
                return
            }
            else if (!Utils.isStringValid(it.vatNumber) && view_tv_vat_number_mandatory_field.visibility == View.VISIBLE)
            {
                view_tv_vat_number_mandatory_field.editTextContainer.clearText()
            }
        }

        mCurrentOrder = order
    }

    private fun onVatTextWatch(): TextWatcher {

        return object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only reacts while the field has focus, so text set by code into an unfocused
                // field (as updateOrder does) is not sent back as a user edit.
                if (view_tv_vat_number_mandatory_field.hasFocus())
                {
                    mViewModel?.changeEditingFormState(true)

                    if (mCurrentOrder == null)
                    {
                        return
                    }

                    // Compares with the order first, so a change that leaves the field's data the
                    // same does not start a publish.
                    if (mCurrentOrder!!.vatNumber != view_tv_vat_number_mandatory_field.getFieldData())
                    {
                        mCurrentOrder!!.vatNumber = view_tv_vat_number_mandatory_field.getFieldData()
                        updateOrderOnServer(true)
                    }
                }

            }

            override fun afterTextChanged(s: Editable?) {


            }
        }
    }

    private fun onCompanyTextWatch(): TextWatcher {

        return object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (view_tv_company_mandatory_field.hasFocus())
                {
                    mViewModel?.changeEditingFormState(true)

                    if (mCurrentOrder == null)
                    {
                        return
                    }

                    // Same flow as the VAT watcher, applied to the company value of the shared
                    // mCurrentOrder.
                    if (mCurrentOrder!!.company != view_tv_company_mandatory_field.getFieldData())
                    {
                        mCurrentOrder!!.company = view_tv_company_mandatory_field.getFieldData()
                        updateOrderOnServer(true)
                    }
                }

            }

            override fun afterTextChanged(s: Editable?) {


            }
        }
    }

    // Each call first cancels any pending publish, so a stream of edits restarts the delay. For
    // example, keystrokes at 0, 400 and 900 ms give a single publish at about 1900 ms. When the
    // whole view is not VISIBLE, the call only cancels and returns.
    open fun updateOrderOnServer(isEditingField : Boolean)
    {
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)

        if (visibility != View.VISIBLE)
            return

        // Clears the editing state as soon as a publish is scheduled or made, after the watcher
        // has just set it to true.
        mViewModel?.changeEditingFormState(false)
        if (isEditingField)
        {
            // Wait until typing pauses before pushing the edited order
            val updateRunnable = object: Runnable
            {
                override fun run()
                {
                    // Checked again when the delay ends, because a field may have been hidden in
                    // the meantime.
                    if (view_tv_company_mandatory_field.visibility == View.VISIBLE || view_tv_vat_number_mandatory_field.visibility == View.VISIBLE)
                    {
                        mCurrentOrder?.toUpdateOnServer = true
                        // setValue runs on the handler's looper thread. The immediate branch below
                        // uses postValue instead, which may be called from any thread and is
                        // delivered later on the main thread.
                        mOrderLiveData.setValue(mCurrentOrder)
                    }

                }
            }

            mUpdateOrderDelayHandler.postDelayed(updateRunnable, TIME_TO_UPDATE_MULTIPLE)
        }
        else
        {
            mCurrentOrder?.toUpdateOnServer = true
            mOrderLiveData.postValue(mCurrentOrder)
        }
    }

    // With -1 both fields are checked and company is returned first. With the id of one field only
    // that field is checked. Any other id returns null.
    fun getFieldViewWithError(formViewId: Int = -1) : View?
    {
        if (formViewId == R.id.view_tv_company_mandatory_field || formViewId == -1)
        {
            if (view_tv_company_mandatory_field.visibility == View.VISIBLE && !view_tv_company_mandatory_field.isFieldReadyToBeSent())
            {
                return view_tv_company_mandatory_field
            }
        }

        if (formViewId == R.id.view_tv_vat_number_mandatory_field || formViewId == -1)
        {
            if (view_tv_vat_number_mandatory_field.visibility == View.VISIBLE && !view_tv_vat_number_mandatory_field.isFieldReadyToBeSent())
            {
                return view_tv_vat_number_mandatory_field
            }
        }

        return null
    }

    // Uses the same selection as getFieldViewWithError but animates the required-field error on
    // the first failing field only, then stops.
    fun displayFieldError(formViewId: Int = -1)
    {
        if (formViewId == R.id.view_tv_company_mandatory_field || formViewId == -1)
        {
            if (view_tv_company_mandatory_field.visibility == View.VISIBLE && !view_tv_company_mandatory_field.isFieldReadyToBeSent()) {
                view_tv_company_mandatory_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }

        if (formViewId == R.id.view_tv_vat_number_mandatory_field || formViewId == -1)
        {
            if (view_tv_vat_number_mandatory_field.visibility == View.VISIBLE && !view_tv_vat_number_mandatory_field.isFieldReadyToBeSent()) {
                view_tv_vat_number_mandatory_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
    }

    companion object
    {
        // Debounce delay in milliseconds used by updateOrderOnServer for edits typed into a field.
        val TIME_TO_UPDATE_MULTIPLE = 1000L //ms
    }
}
