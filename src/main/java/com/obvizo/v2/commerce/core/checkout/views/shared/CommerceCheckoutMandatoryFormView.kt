/*
 * Shows the company, VAT number and phone fields of the checkout form and keeps them in sync with
 * an order held in the view model's order LiveData. initUI must run first: it takes that LiveData,
 * styles the three fields and attaches one text watcher to each. updateOrder then copies an order
 * into the fields and keeps it as mCurrentOrder. When the user types in a focused field, its
 * watcher writes the value into that same order object and calls updateOrderOnServer. That call
 * restarts a one-second timer, then publishes the order with toUpdateOnServer set.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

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
import android.view.inputmethod.EditorInfo

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_checkout_mandatory_form_layout.view.*

class CommerceCheckoutMandatoryFormView : CommerceCheckoutBaseView {

    companion object
    {
        // Delay before an edited field value is pushed to the order
        private const val TIME_TO_UPDATE_MULTIPLE: Long = 1000
    }

    // Each constructor inflates the layout into this view and builds the three watchers and the
    // handler. The no-argument Handler() is bound to the constructing thread's looper, so the
    // delayed publish in updateOrderOnServer runs on that thread.
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_mandatory_form_layout, this, true)
        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()
        mPhoneNumberTextWatcher = onPhoneNumberTextWatch()
        mUpdateOrderDelayHandler = Handler()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_mandatory_form_layout, this, true)
        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()
        mPhoneNumberTextWatcher = onPhoneNumberTextWatch()
        mUpdateOrderDelayHandler = Handler()
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_mandatory_form_layout, this, true)
        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()
        mPhoneNumberTextWatcher = onPhoneNumberTextWatch()
        mUpdateOrderDelayHandler = Handler()
    }

    // Assigned only in initUI, and only when the view model exposes an order LiveData. Until then,
    // any read throws UninitializedPropertyAccessException, and initPhoneNumberField and
    // updateOrderOnServer both read it.
    lateinit var mOrderLiveData: MutableLiveData<GBOrder>
    // Set only by updateOrder. The watchers change this object in place, and updateOrderOnServer
    // publishes this same reference.
    private var mCurrentOrder: GBOrder? = null
    val mVatTextWatcher: TextWatcher
    val mCompanyTextWatcher: TextWatcher
    val mPhoneNumberTextWatcher: TextWatcher
    val mUpdateOrderDelayHandler: Handler

    override fun initUI(moduleInstanceID: String) {
        super.initUI(moduleInstanceID)

        // When the view model or its LiveData is null, the property is left unassigned, and the
        // later read in initPhoneNumberField throws.
        when {
            mViewModel?.mOrderLiveData != null -> mOrderLiveData = (mViewModel?.mOrderLiveData ?: throw NullPointerException())
        }

        setPadding(0, 0, 0, 0)

        // All three fields share this one params object: transparent background, subtitle font for
        // the field text, and the text font's colour for both label and border.
        val uiParams: GBAbsField.UIParams = GBAbsField.UIParams()
        val gbSubtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(moduleInstanceID, DesignSettings.DesignType.COMMERCE_BAG)
        val gbTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(moduleInstanceID, DesignSettings.DesignType.COMMERCE_BAG)
        uiParams.mFieldBackgroundColor = Color.TRANSPARENT
        uiParams.mFieldTextFont = gbSubtitleFont
        uiParams.mLabelColor = gbTextFont.color
        uiParams.mFieldBorderColor = gbTextFont.color

        // Phone goes last because initPhoneNumberField reads mOrderLiveData, which is assigned
        // above.
        initCompanyField(uiParams)
        initVatField(uiParams)
        initPhoneNumberField(uiParams)
    }

    private fun initCompanyField(fieldParams: GBAbsField.UIParams) {
        // Hidden before initField. While it stays GONE, updateOrder, displayFieldError and
        // getFieldViewWithError all skip it, since each checks for VISIBLE.
        view_tv_company_mandatory_field.visibility = View.GONE
        // Uses the company visibility from the loaded base infos, or OPTIONAL when they have not
        // loaded yet.
        view_tv_company_mandatory_field.initField(fieldParams,
            if (mViewModel?.mCommerceBaseInfosLiveData?.value != null) (mViewModel?.mCommerceBaseInfosLiveData?.value ?: throw NullPointerException()).company_visibility
            else GBCommerceBaseInfos.FieldVisibility.OPTIONAL)
        view_tv_company_mandatory_field.setLabel(Languages.getShopCompany())
        view_tv_company_mandatory_field.setInputType(
            InputType.TYPE_CLASS_TEXT or
            InputType.TYPE_TEXT_VARIATION_PERSON_NAME or
            InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        // Adds the company watcher to the field's textWatcherQueue.
        view_tv_company_mandatory_field.editTextContainer.textWatcherQueue.add(mCompanyTextWatcher)
        // Removes only the left and right padding of the field background and keeps the current
        // top and bottom values.
        view_tv_company_mandatory_field.editTextContainer.backgroundView.setPadding(0, view_tv_company_mandatory_field.editTextContainer.backgroundView.paddingTop, 0, view_tv_company_mandatory_field.editTextContainer.backgroundView.paddingBottom)

    }

    private fun initVatField(fieldParams: GBAbsField.UIParams) {
        // OPTIONAL is the fallback when base infos are not loaded yet.
        var vatVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        when {
            mViewModel?.mCommerceBaseInfosLiveData?.value != null -> vatVisibility = (mViewModel?.mCommerceBaseInfosLiveData?.value ?: throw NullPointerException()).vat_number_visibility
        }
        view_tv_vat_number_mandatory_field.initField(fieldParams, vatVisibility)
        view_tv_vat_number_mandatory_field.setLabel(Languages.getShopVatNumber())
        // Replaces any filters already set with a single 50-character limit. A 60-character paste
        // keeps its first 50 characters.
        view_tv_vat_number_mandatory_field.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        view_tv_vat_number_mandatory_field.setInputType(
                                    InputType.TYPE_CLASS_TEXT or
                                    InputType.TYPE_TEXT_VARIATION_PERSON_NAME or
                                    InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        view_tv_vat_number_mandatory_field.editTextContainer.textWatcherQueue.add(mVatTextWatcher)
        view_tv_vat_number_mandatory_field.editTextContainer.backgroundView.setPadding(0, view_tv_vat_number_mandatory_field.editTextContainer.backgroundView.paddingTop, 0, view_tv_vat_number_mandatory_field.editTextContainer.backgroundView.paddingBottom)
    }

    private fun initPhoneNumberField(fieldParams: GBAbsField.UIParams) {
        var phoneVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        // Hidden before initField, like the company field.
        view_tv_phone_number_mandatory_field.visibility = View.GONE

        when {
            mViewModel?.mCommerceBaseInfosLiveData?.value != null -> {
                phoneVisibility = (mViewModel?.mCommerceBaseInfosLiveData?.value ?: throw NullPointerException()).phone_number_visibility
            }
        }
        view_tv_phone_number_mandatory_field.initField(fieldParams, phoneVisibility)
        view_tv_phone_number_mandatory_field.setLabel(Languages.getShopPhoneNumber())
        view_tv_phone_number_mandatory_field.setInputType(
                                    InputType.TYPE_CLASS_PHONE)
        view_tv_phone_number_mandatory_field.editTextContainer.textWatcherQueue.add(mPhoneNumberTextWatcher)
        // The phone field is the form's last input, so the keyboard shows a Done action.
        view_tv_phone_number_mandatory_field.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        // This requires mOrderLiveData to be assigned. Before the order is loaded, the field
        // stays empty.
        when {
            Utils.isStringValid(mOrderLiveData.value?.phone) -> view_tv_phone_number_mandatory_field.setText(mOrderLiveData.value?.phone)
        }
        view_tv_phone_number_mandatory_field.editTextContainer.backgroundView.setPadding(0, view_tv_phone_number_mandatory_field.editTextContainer.backgroundView.paddingTop, 0, view_tv_phone_number_mandatory_field.editTextContainer.backgroundView.paddingBottom)
    }

    // A null order is ignored, and the previous mCurrentOrder is kept. Company and VAT are touched
    // only while their field is VISIBLE. If Utils.isStringValid accepts the value, the field gets
    // that text; if not, the field is cleared. Phone is written whatever its visibility, but is
    // never cleared. So an order with no valid phone leaves the old phone text in place.
    fun updateOrder(order: GBOrder?) {

        when {
            order != null -> {
                when {
                    Utils.isStringValid(order.company) && view_tv_company_mandatory_field.visibility == View.VISIBLE -> view_tv_company_mandatory_field.setText(order.company)
                }
                when {
                    !Utils.isStringValid(order.company) && view_tv_company_mandatory_field.visibility == View.VISIBLE -> view_tv_company_mandatory_field.editTextContainer.clearText()
                }

                when {
                    Utils.isStringValid(order.vatNumber) && view_tv_vat_number_mandatory_field.visibility == View.VISIBLE -> view_tv_vat_number_mandatory_field.setText(order.vatNumber)
                }
                when {
                    !Utils.isStringValid(order.vatNumber) && view_tv_vat_number_mandatory_field.visibility == View.VISIBLE -> view_tv_vat_number_mandatory_field.editTextContainer.clearText()
                }

                when {
                    Utils.isStringValid(order.phone) -> view_tv_phone_number_mandatory_field.setText(order.phone)
                }
                // Assigned after the fields are filled. Any watcher that fires during the setText
                // calls above still sees the previous order, or null on the first call, in which
                // case it returns early.
                mCurrentOrder = order
            }
        }
    }

    // Acts only while the VAT field has focus, so text set from code on an unfocused field is not
    // written back. The order is changed only when fieldData differs from the stored vatNumber.
    // Example: typing "FR1" and then "FR12" within a second sends two calls; the second cancels
    // the first timer, so the order is published once, 1000 ms after the last keystroke.
    private fun onVatTextWatch(): TextWatcher {
        return object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                when {
                    view_tv_vat_number_mandatory_field.hasFocus() -> {
                        // When this view is VISIBLE, updateOrderOnServer resets this to false
                        // right away. It stays true when the order is null, the value is
                        // unchanged, or this view is hidden.
                        mViewModel?.changeEditingFormState(true)

                        when {
                            mCurrentOrder == null -> return
                            (mCurrentOrder ?: throw NullPointerException()).vatNumber != view_tv_vat_number_mandatory_field.fieldData -> {
                                (mCurrentOrder ?: throw NullPointerException()).vatNumber = view_tv_vat_number_mandatory_field.fieldData
                                updateOrderOnServer(true)
                            }
                        }
                    }
                }
            }
            override fun afterTextChanged(s: Editable) {}
        }
    }

    // Same flow as the VAT watcher, applied to the company field and order.company.
    private fun onCompanyTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                when {
                    view_tv_company_mandatory_field.hasFocus() -> {
                        mViewModel?.changeEditingFormState(true)

                        when {
                            mCurrentOrder == null -> return
                            (mCurrentOrder ?: throw NullPointerException()).company != view_tv_company_mandatory_field.fieldData -> {
                                (mCurrentOrder ?: throw NullPointerException()).company = view_tv_company_mandatory_field.fieldData
                                updateOrderOnServer(true)
                            }
                        }
                    }
                }
            }
            override fun afterTextChanged(s: Editable) {}
        }
    }

    // Unlike the other two watchers, this one has no equality check. Every change to the focused
    // phone field writes fieldData and restarts the delayed publish.
    private fun onPhoneNumberTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                when {
                    view_tv_phone_number_mandatory_field.hasFocus() -> {
                        mViewModel?.changeEditingFormState(true)

                        when {
                            mCurrentOrder == null -> return
                            else -> {
                                (mCurrentOrder ?: throw NullPointerException()).phone = view_tv_phone_number_mandatory_field.fieldData
                                updateOrderOnServer(true)
                            }
                        }
                    }
                }
            }
            override fun afterTextChanged(s: Editable) {
            }
        }
    }

    // A fieldId of -1 checks all three fields; a specific id checks only that field. The order is
    // company, then VAT, then phone, and the first visible field that fails isFieldReadyToBeSent
    // is animated before returning. At most one error shows per call. Example: with company and
    // phone both failing and -1 passed, only company animates.
    fun displayFieldError(fieldId: Int = -1)
    {
        when {
            (fieldId == R.id.view_tv_company_mandatory_field || fieldId == -1) && view_tv_company_mandatory_field.visibility == View.VISIBLE && !view_tv_company_mandatory_field.isFieldReadyToBeSent() -> {
                view_tv_company_mandatory_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
        when {
            (fieldId == R.id.view_tv_vat_number_mandatory_field || fieldId == -1) && view_tv_vat_number_mandatory_field.visibility == View.VISIBLE && !view_tv_vat_number_mandatory_field.isFieldReadyToBeSent() -> {
                view_tv_vat_number_mandatory_field.animateFieldError( Languages.getShopErrorFieldRequired())
                return
            }
        }
        when {
            (fieldId == R.id.view_tv_phone_number_mandatory_field || fieldId == -1) && view_tv_phone_number_mandatory_field.visibility == View.VISIBLE && !view_tv_phone_number_mandatory_field.isFieldReadyToBeSent() -> {
                view_tv_phone_number_mandatory_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
    }

    // Uses the same conditions and order as displayFieldError, so it returns the field that
    // displayFieldError would animate for the same fieldId. Returns null when no visible field
    // fails.
    fun getFieldViewWithError(fieldId: Int = -1): View? {
        when {
            (fieldId == R.id.view_tv_company_mandatory_field || fieldId == -1) && view_tv_company_mandatory_field.visibility == View.VISIBLE && !view_tv_company_mandatory_field.isFieldReadyToBeSent() -> return view_tv_company_mandatory_field
        }
        when {
            (fieldId == R.id.view_tv_vat_number_mandatory_field || fieldId == -1) && view_tv_vat_number_mandatory_field.visibility == View.VISIBLE && !view_tv_vat_number_mandatory_field.isFieldReadyToBeSent() -> return view_tv_vat_number_mandatory_field
        }
        when {
            (fieldId == R.id.view_tv_phone_number_mandatory_field || fieldId == -1) && view_tv_phone_number_mandatory_field.visibility == View.VISIBLE && !view_tv_phone_number_mandatory_field.isFieldReadyToBeSent() -> return view_tv_phone_number_mandatory_field
        }
        return null
    }


    // Any pending delayed publish is cancelled first, even when the call returns early because
    // this view is not VISIBLE. A call made while the view is hidden therefore drops an edit that
    // was still waiting.
    fun updateOrderOnServer(mustDelayUpdate: Boolean) {
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)

        if (visibility != View.VISIBLE)
            return

        // Sets the editing state to false before the update, whether it is delayed or not.
        mViewModel?.changeEditingFormState(false)
        when {
            // Waits TIME_TO_UPDATE_MULTIPLE ms, so only the last of several rapid edits publishes.
            // When the timer runs, nothing is published if all three fields are hidden.
            mustDelayUpdate -> mUpdateOrderDelayHandler.postDelayed(object : Runnable {
                override fun run() {
                    when {
                        (view_tv_company_mandatory_field.visibility != View.VISIBLE && view_tv_vat_number_mandatory_field.visibility != View.VISIBLE && view_tv_phone_number_mandatory_field.visibility != View.VISIBLE)  -> return
                    }

                    mCurrentOrder?.toUpdateOnServer = true
                    // setValue runs on the handler's thread and notifies observers at once. With a
                    // null mCurrentOrder, null is published and the flag is not set.
                    mOrderLiveData.value = mCurrentOrder
                }

            }, TIME_TO_UPDATE_MULTIPLE)
            else -> {
                mCurrentOrder?.toUpdateOnServer = true
                mOrderLiveData.postValue(mCurrentOrder)
            }
        }
    }

}
