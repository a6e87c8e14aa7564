/*
 * Renders a checkout signup block with email and password fields, a button that opens the
 * login-or-signup screen, and colors and fonts taken from the section's design settings. initUI
 * must run before the other methods: it binds mSignupDataLiveData to the view model's signup live
 * data and attaches text watchers and validators to both fields. Each edit to either field
 * restarts a one-second timer. When the timer fires, both field texts are copied into the shared
 * signup data object, which is then posted back. validateInputData reads that stored object and
 * shows at most one field error.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.lifecycle.MutableLiveData

import com.obvizo.gbuikit.components.edittext.validators.charactercount.GBUIMinimumCountInputValidator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordWhiteSpaceInputValidator
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_checkout_signup_layout.view.*

class CommerceCheckoutSignupFormView : CommerceCheckoutBaseView {

    // Each constructor inflates the same layout into this view and creates the Handler that delays
    // text updates; a no-argument Handler binds to the looper of the thread running the
    // constructor, so delayed updates run there.
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_signup_layout, this, true)
        mUpdateDelayHandler = Handler()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_signup_layout, this, true)
        mUpdateDelayHandler = Handler()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_signup_layout, this, true)
        mUpdateDelayHandler = Handler()
    }

    // Assigned only in initUI; reading it before then throws because it is lateinit.
    lateinit var mSignupDataLiveData:MutableLiveData<CommerceCheckoutSignupData>

    // Both fields' watchers share this handler, so typing in either field cancels the update still
    // pending from the other.
    val mUpdateDelayHandler : Handler

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        val designType : DesignSettings.DesignType = DesignSettings.DesignType.COMMERCE_BAG
        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, designType), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, designType)))
        // Throws if the view model or its signup live data is null.
        mSignupDataLiveData = mViewModel?.signupLiveData!!

        view_btn_login.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosCustomerbutton(sectionId, designType))
        view_btn_login.text = Languages.getCommerceCheckoutAccountQuestion()
        view_btn_login.setOnClickListener {
            // The cast requires the view's context to be an Activity, otherwise it throws
            // ClassCastException.
            LoginOrSignupV2Activity.startActivity(context as Activity, false)
        }

        // The form is hidden only when base infos are loaded and guest_order_enabled is true;
        // while base infos are not yet loaded it stays visible.
        view_form_container.visibility = if(mViewModel?.mCommerceBaseInfosLiveData?.value != null && mViewModel?.mCommerceBaseInfosLiveData?.value?.guest_order_enabled!!) View.GONE else View.VISIBLE

        view_tv_title.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, designType))
        view_tv_title.text = Languages.getSignup()

        // One UIParams object is reused for both fields, so they share a transparent background,
        // the subtitle font, and a label and border color taken from the text font's color.
        val labelParams = GBAbsField.UIParams()
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, designType)
        val labelFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, designType)
        labelParams.mFieldBackgroundColor = Color.TRANSPARENT
        labelParams.mFieldTextFont = textFont
        labelParams.mLabelColor = labelFont.color
        labelParams.mFieldBorderColor = labelFont.color

        view_et_login.initField(labelParams, true)
        view_et_login.editTextContainer.inputValidators.add(GBEmailInputValidator())
        view_et_login.setLabel(Languages.getEmail())
        view_et_login.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS)
        view_et_login.editText.addTextChangedListener(onTextWatch(view_et_login))

        view_et_password.initField(labelParams, true)
        view_et_password.setLabel(Languages.getPassword())
        view_et_password.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
        view_et_password.editText.typeface = null
        view_et_password.editText.addTextChangedListener(onTextWatch(view_et_password))
        // The password field gets two validators: an eight-character minimum and a whitespace
        // check.
        view_et_password.editTextContainer.inputValidators.add(InputValidatorPassword())
        view_et_password.editTextContainer.inputValidators.add(GBPasswordWhiteSpaceInputValidator())
    }

    /*
     * validates all the fields if view = null, else only the given view
     */
    fun validateInputData(view: View?) {
        // Checks the stored data rather than the live field text, so results can lag typing by up
        // to one second. Example: with view = view_et_password and an invalid email, nothing is
        // shown, because the password branch is reached only once the email is valid.
        val signupData = mSignupDataLiveData.value!!
        if(!signupData.isEmailValid()){
            if(view == null || view == view_et_login){
                view_et_login.animateFieldError(Languages.getYourEmailIsInvalid())
            }
        }else if(!signupData.isPasswordValid()
            && (view == null || view == view_et_password)){
            view_et_password.animateFieldError(Languages.getPasswordLengthError(8))
        }
    }
    
    // Every call returns a new watcher, and each watcher writes both fields' text whichever field
    // it is attached to.
    fun onTextWatch(view: View): TextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            /* we don't save the data when the user Tap on checkout item,
            we need to save user input data when it's changed after a delay */
            mUpdateDelayHandler.removeCallbacksAndMessages(null)
            // Example: typing "a" and then "b" 400 ms later removes the first pending post, so the
            // data is stored 1000 ms after "b".
            mUpdateDelayHandler.postDelayed({
                // The same object is changed in place and then posted; postValue delivers it to
                // observers later on the main thread.
                val signupData = mSignupDataLiveData.value!!
                signupData.email = view_et_login.editText.text.toString()
                signupData.password = view_et_password.editText.text.toString()
                mSignupDataLiveData.postValue(signupData)
            }, TIME_TO_UPDATE_MULTIPLE)
        }
    }

    companion object {
        /**
         * Delay in milliseconds between the last text change and the data update.
         */
        private const val TIME_TO_UPDATE_MULTIPLE = 1000L
    }

    // Uses the same length of 8 as the error shown by validateInputData, so both paths report the
    // same message.
    class InputValidatorPassword :  GBUIMinimumCountInputValidator(8) {

        override fun getErrorMessage(): String {
            return Languages.getPasswordLengthError(8)
        }
    }
}
