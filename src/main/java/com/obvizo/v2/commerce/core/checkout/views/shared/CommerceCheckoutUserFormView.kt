/*
 * Builds a checkout address form view that inflates its field layout, fills it from a
 * customer-address live data, and writes each user edit back into that live data so the checkout
 * flow can send it to the server. Construction inflates the layout and starts observing the
 * country, state and auto-detected-state live data. initUI must then bind the view model and the
 * address and order live data before any field watcher fires. Text edits all go through one shared
 * watcher that rebuilds the address and hands it to updateAddressServer, where a delayed handler
 * batches rapid edits. The mIsUpdatingContent flag mutes watchers and dropdown listeners while
 * values are written from code. Validation walks the fields in one fixed order and stops at the
 * first field that is not ready.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown
import com.obvizo.v2.commerce.core.utils.ShippingUtils
import com.obvizo.v2.core.common.utils.Utils.isStringNonNull
import com.obvizo.v2.core.common.utils.Utils.isStringValid
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages.getAddress
import com.obvizo.v2.core.data.languages.Languages.getAddressLine2
import com.obvizo.v2.core.data.languages.Languages.getCity
import com.obvizo.v2.core.data.languages.Languages.getCountry
import com.obvizo.v2.core.data.languages.Languages.getEmail
import com.obvizo.v2.core.data.languages.Languages.getPostalOrZipCode
import com.obvizo.v2.core.data.languages.Languages.getShopCompany
import com.obvizo.v2.core.data.languages.Languages.getShopErrorEmailRequired
import com.obvizo.v2.core.data.languages.Languages.getShopErrorFieldRequired
import com.obvizo.v2.core.data.languages.Languages.getShopErrorFirstnameRequired
import com.obvizo.v2.core.data.languages.Languages.getShopErrorLastnameRequired
import com.obvizo.v2.core.data.languages.Languages.getShopFirstName
import com.obvizo.v2.core.data.languages.Languages.getShopLastName
import com.obvizo.v2.core.data.languages.Languages.getShopPhoneNumber
import com.obvizo.v2.core.data.languages.Languages.getShopVatNumber
import com.obvizo.v2.core.data.languages.Languages.getStateOrRegion
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont
import com.nexolife.nancyamancio.GBCommerceModule.R

import java.util.Locale

/**
 * Address form for checkout built on the base user-form view; this view's own id decides two
 * behaviours: whether the phone field exists and whether VAT is revealed from a loaded company.
 */
class CommerceCheckoutUserFormView: CommerceCheckoutBaseUserFormView {
    /**
     * Phone number as typed, kept apart from the address object and pushed onto the order live
     * data by the delayed update callback; null means there is nothing to push.
     */
    var mPhoneFormData: String? = ""
    /**
     * Signup live data set through setSignupLiveData; it is read and written only when
     * mHasEmailField is true.
     */
    var mSignupData: MutableLiveData<CommerceCheckoutSignupData>? = null
    /**
     * True only while updateViewContent writes values from code; the text watcher and both
     * dropdown listeners check it so that loading data is not taken for a user edit.
     */
    var mIsUpdatingContent = false
    /**
     * State code from the loaded address, held back because the state list for the selected
     * country may not have arrived yet; onStatesObserve consumes it and clears it once the code is
     * found.
     */
    var mPendingStateSelection : String? = null
    /**
     * Whether the email field is shown and required; set by setHasEmailField and read by initUI,
     * updateViewContent and the shared text watcher.
     */
    var mHasEmailField = false
    /**
     * Shared watcher that every text field except the phone field registers through
     * addTextChangedListener; it is a val, so each constructor must assign it.
     */
    val mTextWatcher: TextWatcher
    /**
     * Second watcher placed only on the zipcode field; it is built by
     * onTextWatchForAutocompletion.
     */
    val mAutoCompletionTextWatcher: TextWatcher
    /**
     * Watcher placed only on the company field; it shows or hides the VAT field.
     */
    val mCompanyTextWatcher: TextWatcher

    /*****************************************************************************************************
     **************************                   Constructors                     ***********************
     ****************************************************************************************************/
    constructor(context: Context) : super(context) {
        // Inflates the form layout and attaches it to this view, so every findViewById below
        // resolves to children of this instance.
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.commerce_checkout_userform_layout, this, true)
        // The context is cast to LifecycleOwner, so the view must be created with a context that
        // is one, or the cast throws ClassCastException; observers then live as long as that
        // owner.
        mStatesLiveData.observe(this.context as LifecycleOwner, onStatesObserve())
        mCountriesLiveData.observe(this.context as LifecycleOwner, onCountriesObserve())
        mAutoDetectedStateLiveData.observe(this.context as LifecycleOwner, onAutoDetectedStateObserve())
        // The watchers are built after the observers are registered; the fields only receive them
        // later, in initUI.
        mTextWatcher = onTextWatch()
        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * Same setup as the single-argument constructor; a change to one constructor must be repeated
     * in all three.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.commerce_checkout_userform_layout, this, true)
        mStatesLiveData.observe(this.context as LifecycleOwner, onStatesObserve())
        mCountriesLiveData.observe(this.context as LifecycleOwner, onCountriesObserve())
        mAutoDetectedStateLiveData.observe(this.context as LifecycleOwner, onAutoDetectedStateObserve())
        mTextWatcher = onTextWatch()
        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * Same setup as the other constructors, passing the style attribute through to the base view.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.commerce_checkout_userform_layout, this, true)
        mStatesLiveData.observe(this.context as LifecycleOwner, onStatesObserve())
        mCountriesLiveData.observe(this.context as LifecycleOwner, onCountriesObserve())
        mAutoDetectedStateLiveData.observe(this.context as LifecycleOwner, onAutoDetectedStateObserve())
        mTextWatcher = onTextWatch()
        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /*****************************************************************************************************
     **************************                     Public Methods                 ***************************
     ****************************************************************************************************/

    fun initUI(activityName : String?, userFormDataLiveData : MutableLiveData<GBCustomerAddress>, orderLivedata : MutableLiveData<GBOrder>) {

        // The view model is fetched from the activity's store under the activityName key, so views
        // created with the same name share one instance; if activityName is null this step is
        // skipped and mViewModel keeps its current value.
        activityName?.let { mViewModel = ViewModelProviders.of(this.context as FragmentActivity).get(it, CommerceCheckoutViewModel::class.java) }
        mUserFormDataLiveData = userFormDataLiveData
        mOrderLiveData = orderLivedata

        // One UIParams object styles every field: transparent background, the subtitle font for
        // field text, and the text font colour for both labels and borders.
        val uiParams = GBAbsField.UIParams()
        val paramsType = DesignType.COMMERCE_BAG
        val subTitleFont = getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(activityName, paramsType)
        val textFont = getGbsettingsSectionsDesignCheckoutInfosTextfont(activityName, paramsType)
        uiParams.mFieldBackgroundColor = Color.TRANSPARENT
        uiParams.mFieldTextFont = subTitleFont
        uiParams.mLabelColor = textFont.color
        uiParams.mFieldBorderColor = textFont.color

        // Lastname field
        findViewById<GBProfileBasicField>(R.id.view_tv_lastname_field).initField(uiParams, true)
        // Last name is required, since initField was given true; person-name input with
        // capitalised words.
        findViewById<GBProfileBasicField>(R.id.view_tv_lastname_field).label = getShopLastName()
        findViewById<GBProfileBasicField>(R.id.view_tv_lastname_field).setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        // Every text field gets the same mTextWatcher, so a keystroke in any field rebuilds the
        // whole address from all fields.
        findViewById<GBProfileBasicField>(R.id.view_tv_lastname_field).editText.addTextChangedListener(mTextWatcher)

        // Firstname field
        findViewById<GBProfileBasicField>(R.id.view_tv_firstname_field).initField(uiParams, true)
        // First name is set up the same way as last name and shares the same watcher.
        findViewById<GBProfileBasicField>(R.id.view_tv_firstname_field).label = getShopFirstName()
        findViewById<GBProfileBasicField>(R.id.view_tv_firstname_field).setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        findViewById<GBProfileBasicField>(R.id.view_tv_firstname_field).editText.addTextChangedListener(mTextWatcher)

        // Company field
        initCompanyField(uiParams)

        // VAT number field
        initVatField(uiParams)

        // Email field
        findViewById<GBProfileBasicField>(R.id.view_tv_email_field).initField(uiParams, mHasEmailField)
        // The required flag passed to initField just above comes from mHasEmailField, so
        // setHasEmailField should run before initUI for it to match; setHasEmailField also sets
        // required on its own.
        findViewById<GBProfileBasicField>(R.id.view_tv_email_field).label = getEmail()
        // Adds an email-format validator to the field's input container alongside any validators
        // it already has.
        findViewById<GBProfileBasicField>(R.id.view_tv_email_field).editTextContainer.inputValidators.add(GBEmailInputValidator())
        findViewById<GBProfileBasicField>(R.id.view_tv_email_field).setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        findViewById<GBProfileBasicField>(R.id.view_tv_email_field).editText.addTextChangedListener(mTextWatcher)

        // Phone number field
        initPhoneNumberField(uiParams)
        // The phone is taken from the order, not from the address, after the phone field is
        // configured; updateViewContent later writes it into the field, using "" when it is null.
        mPhoneFormData = mOrderLiveData.value?.phone

        // Address field
        findViewById<GBProfileBasicField>(R.id.view_tv_address_field).initField(uiParams, true)
        // Street address is required.
        findViewById<GBProfileBasicField>(R.id.view_tv_address_field).label = getAddress()
        findViewById<GBProfileBasicField>(R.id.view_tv_address_field).setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        findViewById<GBProfileBasicField>(R.id.view_tv_address_field).editText.addTextChangedListener(mTextWatcher)

        // Address 2 field (optional)
        findViewById<GBProfileBasicField>(R.id.view_tv_address2_field).initField(uiParams, false)
        findViewById<GBProfileBasicField>(R.id.view_tv_address2_field).label = getAddressLine2()
        findViewById<GBProfileBasicField>(R.id.view_tv_address2_field).setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        findViewById<GBProfileBasicField>(R.id.view_tv_address2_field).editText.addTextChangedListener(mTextWatcher)

        // Zipcode field
        findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).initField(uiParams, true)
        // Zipcode input capitalises every character.
        findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).label = getPostalOrZipCode()
        findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
        findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).editText.addTextChangedListener(mTextWatcher)
        // The zipcode field carries two watchers, the shared address watcher and the
        // autocompletion watcher; they are called in the order they were added.
        findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).editText.addTextChangedListener(mAutoCompletionTextWatcher)
        // Done replaces next on the zipcode keyboard, and the city field below gets the same
        // action.
        findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).editText.imeOptions = EditorInfo.IME_ACTION_DONE

        // City field
        findViewById<GBProfileBasicField>(R.id.view_tv_city_field).initField(uiParams, true)
        findViewById<GBProfileBasicField>(R.id.view_tv_city_field).label = getCity()
        findViewById<GBProfileBasicField>(R.id.view_tv_city_field).setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        findViewById<GBProfileBasicField>(R.id.view_tv_city_field).editText.addTextChangedListener(mTextWatcher)
        findViewById<GBProfileBasicField>(R.id.view_tv_city_field).editText.imeOptions = EditorInfo.IME_ACTION_DONE

        // Country field
        findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field).initFieldMaterialStyle(uiParams, true)
        // Country dropdown is required and labelled before its elements are generated.
        findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field).label = getCountry()
        generateCountriesElements()
        // Country changes are sent with a delay, so the country pick merges into the same batch as
        // pending text edits.
        findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // nothing
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // States are requested on every country selection, including selections made from
                // code, so the state list always follows the country on screen.
                requestStatesForSelectedDropdown()

                val selectedCountryCode = getCountryCodeFromSelectedDropdown()
                val userForm = getCurrentUserFormData()

                // The equality check is a second guard next to the flag: a selection made from
                // code that matches the stored code sends nothing. Example: the form holds "FR"
                // and the user picks another country, so the codes differ and a delayed update is
                // sent; picking the same country again sends nothing.
                if (!mIsUpdatingContent && !selectedCountryCode.equals(userForm.country)) {
                    // Update the country in current user form live data and send server request
                    userForm.country = getCountryCodeFromSelectedDropdown()
                    // delay is true, so this update can be replaced by a later edit within the
                    // batching window.
                    updateAddressServer(true, userForm)
                }
            }
        })

        // State field
        findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).initFieldMaterialStyle(uiParams, true)
        findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).label = getStateOrRegion()
        findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            // Runs when the state dropdown loses its selection.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Set the state as empty string when no state is selected anymore
                val userForm = getCurrentUserFormData()
                if (!mIsUpdatingContent) {
                    // Compares the dropdown's field text with the stored state; when they differ,
                    // the stored state is cleared and a delayed update is sent.
                    val state = findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).fieldData
                    if (!state.equals(userForm.state)) {
                        userForm.state = ""
                        updateAddressServer(true, userForm)
                    }
                }
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Region code for the current position, or "" when nothing usable is selected.
                val selectedStateCode = getStateCodeFromSelectedDropdown()
                val userForm = getCurrentUserFormData()

                // Same two guards as the country listener: ignored while content is being loaded,
                // and ignored when the code matches the stored state.
                if (!mIsUpdatingContent && !selectedStateCode.equals(userForm.state)) {
                    // Update the state in current user form live data and send server request
                    userForm.state = selectedStateCode
                    // A state pick is sent at once rather than delayed; because
                    // updateAddressServer clears the handler first, this also drops any delayed
                    // update still waiting.
                    updateAddressServer(false, userForm)
                }
            }
        })

        // Content is filled first, then autoFillFields may overwrite the names. By that point
        // mIsUpdatingContent is false again, so those writes run the text watcher and schedule a
        // delayed update like user edits.
        updateViewContent(userFormDataLiveData.value)
        autoFillFields()
    }

    /**
     * Returns the live data's own object, so callers that mutate it change the stored value in
     * place. When the value is null, a fresh empty address is returned and is not stored.
     */
    fun getCurrentUserFormData() : GBCustomerAddress {
        return if (mUserFormDataLiveData.value != null) mUserFormDataLiveData.value!! else GBCustomerAddress()
    }

    /**
     * Company visibility comes from the commerce base infos and falls back to OPTIONAL when those
     * infos are not loaded yet.
     */
    fun initCompanyField(uiParamsField : GBAbsField.UIParams) {
        val companyVisibility = mViewModel.mCommerceBaseInfosLiveData.value?.company_visibility ?: GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        findViewById<GBProfileBasicField>(R.id.view_tv_company_field).initField(uiParamsField, companyVisibility)
        findViewById<GBProfileBasicField>(R.id.view_tv_company_field).label = getShopCompany()
        findViewById<GBProfileBasicField>(R.id.view_tv_company_field).setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        findViewById<GBProfileBasicField>(R.id.view_tv_company_field).editText.addTextChangedListener(mTextWatcher)
        // The company field gets both the shared watcher and the company watcher that toggles the
        // VAT field.
        findViewById<GBProfileBasicField>(R.id.view_tv_company_field).editText.addTextChangedListener(mCompanyTextWatcher)
    }

    fun initVatField(uiParamsField : GBAbsField.UIParams) {
        // VAT visibility defaults to OPTIONAL when the base infos are missing.
        val vatVisibility = mViewModel.mCommerceBaseInfosLiveData.value?.vat_number_visibility ?: GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        // The field is made visible up front only when VAT is MANDATORY; otherwise it keeps its
        // layout visibility until the company watcher or updateViewContent shows it.
        if (vatVisibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY) {
            findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).visibility = View.VISIBLE
        }
        findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).initField(uiParamsField, vatVisibility)
        findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).label = getShopVatNumber()
        // Caps VAT input at 50 characters; assigning the filters array replaces any filters
        // already on the EditText.
        findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).editText.addTextChangedListener(mTextWatcher)
    }

    fun initPhoneNumberField(uiParamsField: GBAbsField.UIParams) {
        // The phone field is configured only when this view is not the shipping form; on the
        // shipping form it is hidden and removed from this layout.
        if (this.id != R.id.view_userform_shipping) {
            // Phone visibility also falls back to OPTIONAL when the base infos are missing.
            val phoneVisibility = mViewModel.mCommerceBaseInfosLiveData.value?.phone_number_visibility ?: GBCommerceBaseInfos.FieldVisibility.OPTIONAL
            findViewById<GBProfileBasicField>(R.id.view_tv_phonenumber_field).initField(uiParamsField, phoneVisibility)
            findViewById<GBProfileBasicField>(R.id.view_tv_phonenumber_field).label = getShopPhoneNumber()
            findViewById<GBProfileBasicField>(R.id.view_tv_phonenumber_field).setInputType(InputType.TYPE_CLASS_PHONE)
            // The shared watcher is registered through the container's textWatcherQueue rather
            // than addTextChangedListener, unlike the other fields.
            findViewById<GBProfileBasicField>(R.id.view_tv_phonenumber_field).editTextContainer.textWatcherQueue.add(mTextWatcher)
        } else {
            findViewById<GBProfileBasicField>(R.id.view_tv_phonenumber_field).visibility = View.GONE
            removeView(findViewById<GBProfileBasicField>(R.id.view_tv_phonenumber_field))
            findViewById<GBProfileBasicField>(R.id.view_tv_phonenumber_field).removeAllViews()
        }
    }

    /**
     * Writes an address into the fields with watchers muted. A null address skips the fields but
     * still fills email and resets the flag.
     */
    fun updateViewContent(userForm : GBCustomerAddress?) {
        userForm?.let {
            mIsUpdatingContent = true

            // On the shipping form, an address that already has a company reveals the VAT field,
            // but only when the base infos are loaded and VAT is not HIDDEN.
            if (this.id == R.id.view_userform_shipping && isStringValid(it.company) && (mViewModel.mCommerceBaseInfosLiveData.value != null && mViewModel.mCommerceBaseInfosLiveData.value!!.vat_number_visibility !=  GBCommerceBaseInfos.FieldVisibility.HIDDEN)) {
                findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).visibility = View.VISIBLE
            }

            findViewById<GBProfileBasicField>(R.id.view_tv_firstname_field).setText(it.firstName)
            findViewById<GBProfileBasicField>(R.id.view_tv_lastname_field).setText(it.lastName)
            findViewById<GBProfileBasicField>(R.id.view_tv_company_field).setText(it.company)
            findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).setText(it.vatNumber)
            // The phone comes from mPhoneFormData, not from the address object.
            findViewById<GBProfileBasicField>(R.id.view_tv_phonenumber_field).setText(if(mPhoneFormData != null) mPhoneFormData else "")
            findViewById<GBProfileBasicField>(R.id.view_tv_address_field).setText(it.street)
            findViewById<GBProfileBasicField>(R.id.view_tv_address2_field).setText(it.extra)
            findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).setText(it.zipcode)
            findViewById<GBProfileBasicField>(R.id.view_tv_city_field).setText(it.city)

            // The country is selected only when isStringNonNull accepts the code; otherwise the
            // dropdown keeps its current selection.
            if (isStringNonNull(it.country)) {
                selectCountry(it.country)
            }
            if (isStringNonNull(it.state)) {
                // The state cannot be selected yet, because the state list for this country may
                // not have loaded; it is parked for onStatesObserve to apply.
                mPendingStateSelection = it.state
            }
        }

        // If there is an email field add it separately from UserForm
        if (mHasEmailField && this.mSignupData != null) {
            // Email comes from the signup data, not from the address, and only when the email
            // field is enabled and signup data was set.
            findViewById<GBProfileBasicField>(R.id.view_tv_email_field).setText(mSignupData?.value?.email)
        }
        // Reset outside the let block, so the flag is cleared even when the address was null.
        mIsUpdatingContent = false
    }

    /**
     * Stores the address at once so observers see the latest fields. It then either schedules the
     * server flag after TIME_TO_UPDATE_MULTIPLE or posts it immediately. Each call first cancels
     * the pending callback, so typing five letters in quick succession leaves only the last
     * callback to run, giving one server update after the pause.
     */
    fun updateAddressServer(delay : Boolean, userForm : GBCustomerAddress) {
        mUpdateDelayHandler.removeCallbacksAndMessages(null)
        // Any call here ends the editing state that the text watcher turned on.
        mViewModel.changeEditingFormState(false)
        // Published without setting toUpdateOnServer, so observers see the new values before the
        // server flag is raised.
        mUserFormDataLiveData.value = userForm

        if (delay) {
            val updateCallback = Runnable {
                // Push the edited phone number to the order
                if (mPhoneFormData != null && mOrderLiveData.value?.phone != mPhoneFormData) {
                    mOrderLiveData.value?.phone = mPhoneFormData
                    // The phone was changed inside the existing order object, so the same value is
                    // assigned again to notify the order observers.
                    mOrderLiveData.value = mOrderLiveData.value
                }
                // Raises the server flag on the same object and publishes it again once the delay
                // has passed without a newer edit.
                userForm.toUpdateOnServer = true
                mUserFormDataLiveData.value = userForm
            }
            mUpdateDelayHandler.postDelayed(updateCallback, TIME_TO_UPDATE_MULTIPLE)
        } else {
            userForm.toUpdateOnServer = true
            // postValue delivers on the main thread later, rather than synchronously like the
            // value setter used in the delayed branch.
            mUserFormDataLiveData.postValue(userForm)
        }
    }

    /*****************************************************************************************************
     **************************                    Private Methods                  ***************************
     ****************************************************************************************************/

    private fun selectCountry(countryCode : String?) {
        // Maps the country code to its display name, then finds that name's position in the
        // dropdown list. indexOf gives -1 when the name is absent, and that index is passed on
        // unchanged.
        val countriesList = mCountriesLiveData.value
        val selectedCountryName = ShippingUtils.getCountryNameByCode(countriesList, countryCode)
        val dropdownElements = ShippingUtils.getCountriesNameList(countriesList)
        val countryIndex = dropdownElements.indexOf(selectedCountryName)
        findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field).refreshSpinnerElements(dropdownElements, countryIndex)
    }

    /**
     * Fills the names only for a logged-in user with a customer record, and only with names that
     * isStringValid accepts, so an empty customer name leaves the field as it is.
     */
    private fun autoFillFields() {
        // Fill lastname and firstname fields with the customer name
        val userManager = GBApiUserManager.instance()
        if (userManager.isLoggedIn) {
            val user = GBAppUser.instance()
            var customer = user.customer
            customer?.let {
                if (isStringValid(customer.firstName)) {
                    findViewById<GBProfileBasicField>(R.id.view_tv_firstname_field).setText(customer.firstName)
                }
                if (isStringValid(customer.lastName)) {
                    findViewById<GBProfileBasicField>(R.id.view_tv_lastname_field).setText(customer.lastName)
                }
            }
        }
    }

    /**
     * Uses the spinner position directly as an index into the states live data list. It returns ""
     * when the spinner is empty, has nothing selected, or the position falls outside that list.
     */
    private fun getStateCodeFromSelectedDropdown() : String {
        if (findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).spinner.count > 0 && findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).hasOptionSelected()) {
            val dropdown = findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field)
            val dropDownSelectedIndex = dropdown.spinner.selectedItemPosition

            val states = mStatesLiveData.value
            // Position -1 means no selection; the size check protects against a spinner and a list
            // that are out of step.
            if (states != null && dropDownSelectedIndex != -1 && dropDownSelectedIndex < states.size) {

                return states[dropDownSelectedIndex].regionCode
            }
        }
        return ""
    }

    /*****************************************************************************************************
     **************************                     Field errors                    ***********************
     ****************************************************************************************************/

    fun getFieldViewWithError(errorFieldID: Int = -1): View? {
        // With the default -1, every field is checked in a fixed order and the first failing view
        // is returned. A specific id checks only that field. Example: with an empty last name and
        // an empty city, the call with no argument returns the last-name field.
        if (errorFieldID == R.id.view_tv_firstname_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_firstname_field).isFieldReadyToBeSent) {
                return findViewById<GBProfileBasicField>(R.id.view_tv_firstname_field)
            }
        }
        if (errorFieldID == R.id.view_tv_lastname_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_lastname_field).isFieldReadyToBeSent) {
                return findViewById<GBProfileBasicField>(R.id.view_tv_lastname_field)
            }
        }
        if (errorFieldID == R.id.view_tv_email_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_email_field).isFieldReadyToBeSent) {
                return findViewById<GBProfileBasicField>(R.id.view_tv_email_field)
            }
        }
        if (errorFieldID == R.id.view_tv_company_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_company_field).isFieldReadyToBeSent) {
                return findViewById<GBProfileBasicField>(R.id.view_tv_company_field)
            }
        }
        // The VAT field counts as an error only while it is visible, so a hidden, empty VAT field
        // never blocks the form.
        if (errorFieldID == R.id.view_tv_vat_number_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).isFieldReadyToBeSent && findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).visibility == View.VISIBLE) {
                return findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field)
            }
        }
        if (errorFieldID == R.id.view_tv_phonenumber_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_phonenumber_field).isFieldReadyToBeSent) {
                return findViewById<GBProfileBasicField>(R.id.view_tv_phonenumber_field)
            }
        }

        if (errorFieldID == R.id.view_tv_address_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_address_field).isFieldReadyToBeSent) {
                return findViewById<GBProfileBasicField>(R.id.view_tv_address_field)
            }
        }
        if (errorFieldID == R.id.view_tv_address2_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_address2_field).isFieldReadyToBeSent) {
                return findViewById<GBProfileBasicField>(R.id.view_tv_address2_field)
            }
        }
        if (errorFieldID == R.id.view_tv_zipcode_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).isFieldReadyToBeSent) {
                return findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field)
            }
        }
        if (errorFieldID == R.id.view_tv_city_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_city_field).isFieldReadyToBeSent) {
                return findViewById<GBProfileBasicField>(R.id.view_tv_city_field)
            }
        }
        // The country is checked by its code rather than by field readiness: a selection without a
        // valid code counts as an error.
        if (errorFieldID == R.id.view_dropdown_country_field || errorFieldID == -1) {
            if (!isStringValid(getCountryCodeFromSelectedDropdown())) {
                return findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field)
            }
        }
        // The state is required only when the dropdown has entries; a country without regions
        // skips this check.
        if (errorFieldID == R.id.view_dropdown_state_field || errorFieldID == -1) {
            if (findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).spinner.count > 0 && !isStringValid(findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).fieldData)) {
                return findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field)
            }
        }

        return null
    }

    /**
     * Same order and rules as getFieldViewWithError, but it animates an error message on the first
     * failing field and stops there, so only one error is shown per call. Example: with valid
     * names and a bad email, only the email field animates, with the email-required text.
     */
    fun displayFieldError(errorFieldID: Int = -1) {
        if (errorFieldID == R.id.view_tv_firstname_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_firstname_field).isFieldReadyToBeSent) {
                // Names and email have their own messages; every other field uses the generic
                // required-field message.
                findViewById<GBProfileBasicField>(R.id.view_tv_firstname_field).animateFieldError(getShopErrorFirstnameRequired())
                return
            }
        }
        if (errorFieldID == R.id.view_tv_lastname_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_lastname_field).isFieldReadyToBeSent) {
                findViewById<GBProfileBasicField>(R.id.view_tv_lastname_field).animateFieldError(getShopErrorLastnameRequired())
                return
            }
        }
        if (errorFieldID == R.id.view_tv_email_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_email_field).isFieldReadyToBeSent) {
                findViewById<GBProfileBasicField>(R.id.view_tv_email_field).animateFieldError(getShopErrorEmailRequired())
                return
            }
        }
        if (errorFieldID == R.id.view_tv_company_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_company_field).isFieldReadyToBeSent) {
                findViewById<GBProfileBasicField>(R.id.view_tv_company_field).animateFieldError(getShopErrorFieldRequired())
                return
            }
        }
        if (errorFieldID == R.id.view_tv_vat_number_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).isFieldReadyToBeSent && findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).visibility == View.VISIBLE) {
                findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).animateFieldError(getShopErrorFieldRequired())
                return
            }
        }
        if (errorFieldID == R.id.view_tv_phonenumber_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_phonenumber_field).isFieldReadyToBeSent) {
                findViewById<GBProfileBasicField>(R.id.view_tv_phonenumber_field).animateFieldError(getShopErrorFieldRequired())
                return
            }
        }
        if (errorFieldID == R.id.view_tv_address_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_address_field).isFieldReadyToBeSent) {
                findViewById<GBProfileBasicField>(R.id.view_tv_address_field).animateFieldError(getShopErrorFieldRequired())
                return
            }
        }
        if (errorFieldID == R.id.view_tv_address2_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_address2_field).isFieldReadyToBeSent) {
                findViewById<GBProfileBasicField>(R.id.view_tv_address2_field).animateFieldError(getShopErrorFieldRequired())
                return
            }
        }
        if (errorFieldID == R.id.view_tv_zipcode_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).isFieldReadyToBeSent) {
                findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).animateFieldError(getShopErrorFieldRequired())
                return
            }
        }
        if (errorFieldID == R.id.view_tv_city_field || errorFieldID == -1) {
            if (!findViewById<GBProfileBasicField>(R.id.view_tv_city_field).isFieldReadyToBeSent) {
                findViewById<GBProfileBasicField>(R.id.view_tv_city_field).animateFieldError(getShopErrorFieldRequired())
                return
            }
        }
        if (errorFieldID == R.id.view_dropdown_country_field || errorFieldID == -1) {
            if (!isStringValid(getCountryCodeFromSelectedDropdown())) {
                findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field).animateFieldError(getShopErrorFieldRequired())
                return
            }
        }
        if (errorFieldID == R.id.view_dropdown_state_field || errorFieldID == -1) {
            if (findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).spinner.count > 0 && !isStringValid(findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).fieldData)) {
                findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).animateFieldError(getShopErrorFieldRequired())
                return
            }
        }
    }

    /**
     * Turns the email field on or off, both its required flag and its visibility; the text watcher
     * and updateViewContent also read this flag.
     */
    fun setHasEmailField(hasEmailField : Boolean) {
        mHasEmailField = hasEmailField
        findViewById<GBProfileBasicField>(R.id.view_tv_email_field).setIsRequired(mHasEmailField)
        findViewById<GBProfileBasicField>(R.id.view_tv_email_field).visibility = if (mHasEmailField) View.VISIBLE else View.GONE
    }


    /**
     * Only stores the reference; the email is written from it the next time updateViewContent
     * runs.
     */
    fun setSignupLiveData(signupLiveData : MutableLiveData<CommerceCheckoutSignupData>) {
        mSignupData = signupLiveData
    }

    /*****************************************************************************************************
     **************************                        Watchers                     ***********************
     ****************************************************************************************************/

    fun onTextWatch() : TextWatcher {
        // Shared field watcher: each change not made by code rebuilds the whole address from every
        // field, syncs the email to the signup data, and schedules a delayed server update.
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Not used
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Not used
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Marks the form as being edited on every change but programmatic updates.
                // updateAddressServer sets this back to false.
                if (!mIsUpdatingContent) {
                    // Marks the form as being edited; updateAddressServer at the end of this
                    // method clears the mark again.
                    mViewModel.changeEditingFormState(true)
                    // The live object is changed in place, so the stored value already reflects
                    // these fields before updateAddressServer publishes it.
                    val currUserForm = getCurrentUserFormData()
                    currUserForm.firstName = findViewById<GBProfileBasicField>(R.id.view_tv_firstname_field).fieldData
                    currUserForm.lastName = findViewById<GBProfileBasicField>(R.id.view_tv_lastname_field).fieldData
                    currUserForm.company = findViewById<GBProfileBasicField>(R.id.view_tv_company_field).fieldData
                    currUserForm.vatNumber = findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).fieldData
                    currUserForm.street = findViewById<GBProfileBasicField>(R.id.view_tv_address_field).fieldData
                    currUserForm.extra = findViewById<GBProfileBasicField>(R.id.view_tv_address2_field).fieldData
                    currUserForm.zipcode = findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).fieldData
                    currUserForm.city = findViewById<GBProfileBasicField>(R.id.view_tv_city_field).fieldData
                    // Country and state are stored as codes taken through the dropdown helpers,
                    // while their labels are the dropdowns' visible text.
                    currUserForm.country = getCountryCodeFromSelectedDropdown()
                    currUserForm.countryLabel = findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field).fieldData
                    currUserForm.stateLabel = findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).fieldData
                    currUserForm.state = getStateCodeFromSelectedDropdown()
                    currUserForm.email = findViewById<GBProfileBasicField>(R.id.view_tv_email_field).fieldData
                    // The phone goes to mPhoneFormData instead of the address; the delayed
                    // callback later copies it onto the order.
                    mPhoneFormData = findViewById<GBProfileBasicField>(R.id.view_tv_phonenumber_field).fieldData

                    val signupData = mSignupData?.value
                    // Signup email is updated only when it differs from the field.
                    // setUpdateToServer(false) is set before publishing so that this change alone
                    // is not marked for sending.
                    if (mHasEmailField && signupData != null && !signupData.email.equals(currUserForm.email)) {
                        signupData.setUpdateToServer(false)
                        signupData.email = findViewById<GBProfileBasicField>(R.id.view_tv_email_field).fieldData
                        mSignupData?.value = signupData
                    }
                    // delay is true, so fast typing collapses into one update.
                    updateAddressServer(true, currUserForm)
                }
            }
        }
    }

    /**
     * Acts only when VAT visibility is OPTIONAL. A non-empty company reveals the VAT field with an
     * animated transition; clearing the company hides the VAT field and empties it. Example:
     * typing "A" shows VAT, deleting back to "" hides and cleans it. MANDATORY and HIDDEN leave
     * VAT untouched.
     */
    fun onCompanyTextWatch() : TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Not used
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Not used
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                if (mViewModel.mCommerceBaseInfosLiveData.value != null && mViewModel.mCommerceBaseInfosLiveData.value!!.vat_number_visibility == GBCommerceBaseInfos.FieldVisibility.OPTIONAL) {
                    if (text!!.length > 0 && findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).visibility != View.VISIBLE) {
                        // The transition is started on the form container before the visibility
                        // changes, so the layout change animates.
                        TransitionManager.beginDelayedTransition(findViewById<LinearLayout>(R.id.view_form_container))
                        findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).visibility = View.VISIBLE
                    } else if (text.length == 0) {
                        TransitionManager.beginDelayedTransition(findViewById<LinearLayout>(R.id.view_form_container))
                        findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).visibility = View.GONE
                        // Cleaning the hidden field keeps an old VAT number from being sent once
                        // the company is removed.
                        findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).cleanField()
                    }
                }
            }
        }
    }

    /**
     * Refills the state dropdown whenever a new region list arrives, applying any pending state
     * code from updateViewContent, hiding the dropdown when the list is empty, and then trying
     * state auto-detection from the zipcode.
     */
    fun onStatesObserve(): Observer<List<GBGeoRegion>> {
        return object : Observer<List<GBGeoRegion>> {
            override fun onChanged(genericGeoRegions: List<GBGeoRegion>?) {
                var pendingStateIndex : Int = -1
                val dropdownData = ArrayList<String>()
                val regionCodeList = ArrayList<String>()
                if (genericGeoRegions != null) {
                    for (item in genericGeoRegions) {
                        dropdownData.add(item.regionName)
                        regionCodeList.add(item.regionCode)
                    }

                    // Example: pending code R3 with region codes R1, R2, R3 gives index 2, that
                    // entry is selected and the pending code is cleared. A pending code not in the
                    // list stays pending, and the dropdown gets an empty first choice instead.
                    if (isStringNonNull(mPendingStateSelection) && regionCodeList.contains(mPendingStateSelection)) {
                        pendingStateIndex = regionCodeList.indexOf(mPendingStateSelection)
                        mPendingStateSelection = null
                    }
                }

                if (pendingStateIndex >= 0) {
                    // Refresh regions dropdown element with new ones
                    findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).refreshSpinnerElements(dropdownData, pendingStateIndex)
                } else {
                    // Refresh regions dropdown element with new ones
                    findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).refreshSpinnerElementsWithEmptyChoice(dropdownData, 0)
                }

                // A country without regions hides the state dropdown, which is also what lets
                // validation skip it.
                findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).visibility = if (dropdownData.isEmpty()) View.GONE else View.VISIBLE

                if (dropdownData.isEmpty()) {
                    // The stored state is cleared in place without reassigning the value, so
                    // observers are not notified by this step alone.
                    mUserFormDataLiveData.value?.state = ""
                }

                // Autodetect state with the current zipcode if we have
                findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field)?.let {
                    // Auto-detection runs only when the zipcode field has data and regions exist,
                    // so a zipcode typed before the states arrive is still used.
                    if (it.getFieldData() != null && !dropdownData.isEmpty()) {
                        val zipCode = findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).getFieldData()
                        autoDetectState(zipCode)
                    }
                }
            }
        }
    }

    /**
     * Fills the country dropdown and picks its default, where later rules win: device locale
     * country name, then the shop's country, then the country of the address on show, then the
     * first entry. Example: locale at 3, shop at 1, address at 5 selects 5; without an address
     * country it selects 1; when nothing matches it selects 0.
     */
    fun onCountriesObserve(): Observer<List<GBGeoRegion>> {
        return Observer { genericGeoRegions ->
            genericGeoRegions?.let {
                // Put the countries onto the spinner (defaut country is the device locale)
                val countries = ArrayList<String>()
                for (item in it) {
                    countries.add(item.countryName)
                }
                // Matches the locale's country name, displayed in the device language, against the
                // list's names, so this only hits when both use the same wording.
                var defaultCountry = countries.indexOf(Locale.getDefault().getDisplayCountry(Locale.getDefault()))

                // Try to get the default country from commerce infos
                val commerceBaseInfos = CommerceRepository.getInstance().commerceInfos.value
                // The shop's own country takes precedence over the locale when it is in the list.
                // The country of the address on show wins over both.
                commerceBaseInfos?.commerce_address?.let {
                    var countryCode = it.country
                    countryCode?.let {
                        val shopCountry = countries.indexOf(ShippingUtils.getCountryNameByCode(genericGeoRegions, countryCode))
                        if (shopCountry >= 0) defaultCountry = shopCountry
                    }
                }
                val shownCountry = countries.indexOf(ShippingUtils.getCountryNameByCode(genericGeoRegions, mUserFormDataLiveData.value?.country))
                if (shownCountry >= 0) defaultCountry = shownCountry

                if (defaultCountry < 0) defaultCountry = 0 // Fall back to the first country

                findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field).refreshSpinnerElements(countries, defaultCountry)
                // States are requested for whichever country ended up selected.
                requestStatesForSelectedDropdown()
            }
        }
    }

    /**
     * Moves the state selection to an auto-detected region code once a state list is loaded; when
     * no list is loaded yet, the code is ignored.
     */
    private fun onAutoDetectedStateObserve(): Observer<String> {
        return Observer { stateCode ->
            stateCode?.let {
                mStatesLiveData.value?.let { states ->
                    val stateIndex = ShippingUtils.getIndexOfStateCode(states, stateCode)
                    updateSelectedStateByIndex(stateIndex)
                }
            }
        }
    }

    /**
     * Selects the index only when it is valid and differs from the current position, so a repeat
     * detection does not fire the state listener again; a real change goes through that listener
     * and sends an immediate update when the code differs.
     */
    private fun updateSelectedStateByIndex(stateIndex: Int) {
        if (stateIndex != -1 && findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).spinner.selectedItemPosition != stateIndex) {
            findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).setSelection(stateIndex)
        }
    }
}
