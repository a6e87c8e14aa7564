/*
 * Builds the optional "create account" part of checkout: a toggle plus a password field whose text
 * is written into the view model's signup LiveData. initUI must run first, because it styles the
 * toggle and field and fetches the shared mSignupDataLiveData that every other method reads. Each
 * edit to the password restarts a one-second delay on mUpdateDelayHandler, and only when it runs
 * out is the text stored, re-posted to observers and checked against an eight-character minimum.
 * validateInputData shows the length error on demand, but only while account creation is switched
 * on in the view model.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.ColorInt
import androidx.lifecycle.MutableLiveData

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordLengthInputValidator
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings

import kotlinx.android.synthetic.main.commerce_checkout_optional_form_layout.view.*

@SuppressLint("ViewConstructor")
class CommerceCheckoutSignupOptionalFormView : CommerceCheckoutBaseView {

    companion object {
        /**
         * Debounce delay in milliseconds, restarted on every text change, so an update runs only
         * after the user pauses this long.
         */
        const val TIME_TO_UPDATE_MULTIPLE: Long = 1000
    }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_optional_form_layout, this, true)
        // Each constructor creates the handler because the val has no initializer; the no-argument
        // Handler posts to the looper of the thread that builds the view.
        mUpdateDelayHandler = Handler()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_optional_form_layout, this, true)
        mUpdateDelayHandler = Handler()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_optional_form_layout, this, true)
        mUpdateDelayHandler = Handler()
    }

    // Shared with the view model and set only in initUI; reading it before that throws
    // UninitializedPropertyAccessException.
    lateinit var mSignupDataLiveData: MutableLiveData<CommerceCheckoutSignupData>

    val mUpdateDelayHandler: Handler

    data class UIParams(val sectionId: String,
                        @ColorInt val backgroundColor: Int,
                        @ColorInt val toggleColor: Int,
                        @ColorInt val selectedToggleColor: Int,
                        val labelFont: GBSettingsFont,
                        @ColorInt val editTextColor: Int,
                        @ColorInt val editTextHintColor: Int) : BaseUIParameters()

    fun initUI(uiParams: UIParams) {
        initUI(uiParams.sectionId)
        this.setBackgroundColor(uiParams.backgroundColor)

        /**
         * Throws if there is no view model or it returns no signup LiveData, so the view model
         * must be attached before initUI.
         */
        mSignupDataLiveData = mViewModel?.getSignupLiveData()!!

        view_password_toggle_container.initUI(
                Languages.getCommerceCheckoutCreateAccount(),
                uiParams.labelFont,
                uiParams.toggleColor,
                uiParams.selectedToggleColor
        )

        /**
         * Label and border take the same colour from the checkout text font, and the field
         * background is transparent so the section colour shows through.
         */
        val uiFieldParams = GBAbsField.UIParams().apply {
            val fieldTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            val fieldLabelFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mFieldBackgroundColor = Color.TRANSPARENT
            mFieldTextFont = fieldTextFont
            mLabelColor = fieldLabelFont.color
            mFieldBorderColor = fieldLabelFont.color
        }

        view_edt_password_input.initField(uiFieldParams, true)
        view_edt_password_input.editText.setTextColor(uiParams.editTextColor)
        view_edt_password_input.editText.setHintTextColor(uiParams.editTextHintColor)
        view_edt_password_input.setLabel(Languages.getPassword())
        view_edt_password_input.editText.addTextChangedListener(onTextWatch(view_edt_password_input))
        view_edt_password_input.inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
        /**
         * A null typeface makes the EditText fall back to the default typeface; this runs after
         * the input type is set.
         */
        view_edt_password_input.editText.typeface = null

        /**
         * The container's validator uses the same eight-character minimum as the debounced check
         * and the error messages below.
         */
        view_edt_password_input.editTextContainer.inputValidators.add(GBPasswordLengthInputValidator(8))
    }

    fun isPasswordValid() : Boolean {

        // Expects the LiveData to already hold signup data; a null value makes the !! throw.
        return if (mSignupDataLiveData != null) mSignupDataLiveData.value?.isPasswordValid()!! else false
    }
    // A null concernedView checks the whole form; otherwise the error shows only when the given
    // view is the password field. Requires mIsCreateAccountActive to hold a value.
    fun validateInputData(concernedView: View?) {
        val isCreateAccountActive = mViewModel?.mIsCreateAccountActive?.value!!

        if (isCreateAccountActive) {
            // Compared with false explicitly because the call result is read as a nullable
            // Boolean.
            if (mSignupDataLiveData.value!!
                    .isPasswordValid() == false) {
                if (concernedView == null || concernedView == view_edt_password_input) {
                    view_edt_password_input.animateFieldError(
                            Languages.getPasswordLengthError(
                                    8
                            )
                    )
                }
            }
        }
    }

    fun onTextWatch(view: View): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            @SuppressLint("CheckResult")
            override fun afterTextChanged(editable: Editable) {
                // Clears every pending post before adding a new one, so typing "a" then "b" 300 ms
                // apart gives a single update 1000 ms after the "b".
                mUpdateDelayHandler.removeCallbacksAndMessages(null)
                mUpdateDelayHandler.postDelayed({
                    // Changes the current signup object in place, then posts that same instance so
                    // observers are told of the new password.
                    mSignupDataLiveData.value?.password = view_edt_password_input.editText.text.toString()
                    mSignupDataLiveData.postValue(mSignupDataLiveData.value)

                    // A fresh validator with the same minimum decides whether the inline error is
                    // shown or cleared.
                    val validator = GBPasswordLengthInputValidator(8)
                    if (validator.validate(view_edt_password_input.editText.text.toString())) {
                        view_edt_password_input.toggleError(false, null)
                    } else {
                        view_edt_password_input.toggleError(true, Languages.getPasswordLengthError(8))
                    }

                }, TIME_TO_UPDATE_MULTIPLE)
            }
        }
    }
}
