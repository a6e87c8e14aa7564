/*
 * Runs a billing-address form for fast checkout that shows one GBCustomerAddress held in a shared
 * MutableLiveData and writes every edit back into it. initUI must run once after construction: it
 * binds a FastCheckoutViewModel, styles and wires each field, then fills the fields through
 * updateViewContent. Edits flow from the text watcher or dropdown listeners into
 * updateAddressServer, which stores the address at once and later re-stores it with
 * toUpdateOnServer set. Country and state lists arrive through LiveData observers registered in
 * init. Those observers pick the selected entries, apply a state code parked in
 * mPendingStateSelection, and start state auto-detection from the zip code. mIsUpdatingContent is
 * true while fields are filled by code, so the listeners do not echo those fills back as edits.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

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
import android.widget.Spinner

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutBaseUserFormView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.utils.ShippingUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_fast_checkout_user_different_billing_form_layout.view.*

import java.util.Locale

/**
 * All three constructors go to the matching super constructor, and inflation and observer setup
 * then run in init, so any constructor gives the same view.
 */
class CommerceFastCheckoutUserDifferentBillingFormView : CommerceCheckoutBaseUserFormView {
    constructor (context: Context?) : super(context)
    constructor (context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor (context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Holds a state code that cannot be selected yet because the state list for its country has
     * not arrived. updateViewContent sets it. onStatesObserve selects it and clears it once the
     * code is found in a delivered list; otherwise it stays set for the next list.
     */
    var mPendingStateSelection: String? = null
    /**
     * True only inside updateViewContent; the text watcher and the dropdown listeners check it and
     * skip writing to the LiveData while it is set.
     */
    var mIsUpdatingContent = false
    /**
     * One watcher instance is shared by every text field, so any field change rebuilds the whole
     * address from all fields.
     */
    val mTextWatcher: TextWatcher
    val mAutoCompletionTextWatcher : TextWatcher
    val mCompanyTextWatcher : TextWatcher

    init {
        // Attaches the inflated layout to this view, so the synthetic field references below
        // resolve against it.
        LayoutInflater.from(getContext()).inflate(com.obvizo.v2.commerce.R.layout.commerce_fast_checkout_user_different_billing_form_layout, this, true)
        // The context is cast to LifecycleOwner, so this view throws a ClassCastException if it is
        // inflated with a context that is not one; the observers stop with that owner's lifecycle.
        mStatesLiveData.observe((getContext() as LifecycleOwner), onStatesObserve())
        mCountriesLiveData.observe((getContext() as LifecycleOwner), onCountriesObserve())
        mAutoDetectedStateLiveData.observe((getContext() as LifecycleOwner), onAutoDetectedStateObserve())
        // The watchers are only created here; initUI attaches them to the fields, so no edit is
        // reported before initUI runs.
        mTextWatcher = onTextWatch()
        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * Call once after inflation: this picks the view model, wires every field and listener, then
     * fills the fields from userFormDataLiveData. sectionId serves both as the view-model key and as
     * the design-settings section.
     */
    fun initUI(sectionId : String?,userFormDataLiveData: MutableLiveData<GBCustomerAddress?>, orderLivedata: MutableLiveData<GBOrder?>) {

        //On initialise le viewModel à partir de la clé fournie en paramètre
        if(sectionId != null) {
            // Keyed by sectionId, so forms built with the same section id in one activity share one
            // FastCheckoutViewModel. When sectionId is null, the current mViewModel is kept.
            mViewModel = ViewModelProviders.of(getContext() as FragmentActivity).get(sectionId, FastCheckoutViewModel::class.java)
        }
        // getCurrentUserFormData and updateAddressServer read and write these fields, so they must
        // be set before any listener wired below can fire.
        mUserFormDataLiveData = userFormDataLiveData
        mOrderLiveData = orderLivedata

        val uiParams = GBAbsField.UIParams()
        val type = DesignSettings.DesignType.COMMERCE_BAG
        // Both styles are looked up for the same sectionId under the COMMERCE_BAG design type; the
        // text font comes from the subtitle style and the colours come from the text style.
        val fontStyle = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId,type)
        val textfieldStyle = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId,type)

        // Fully transparent, so only the border in the text colour outlines the field.
        uiParams.mFieldBackgroundColor = Color.TRANSPARENT
        uiParams.mFieldTextFont = fontStyle
        // Label and border share one colour, so a field's outline matches its label.
        uiParams.mLabelColor = textfieldStyle.getColor()
        uiParams.mFieldBorderColor = textfieldStyle.getColor()

        // Company and VAT read mViewModel's commerce infos, so the view model chosen above must be
        // in place first; when sectionId is null they read whatever mViewModel already holds.
        initCompanyField(uiParams)
        initVatField(uiParams)

        // The second argument is true for every text field here except the second address line,
        // which is set up with false.
        view_edt_first_name.initField(uiParams, true)
        view_edt_first_name.setLabel(Languages.getShopFirstName())
        view_edt_first_name.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        // The shared watcher goes into the field's own textWatcherQueue here, while company and
        // VAT attach it directly to their EditText.
        view_edt_first_name.editTextContainer.textWatcherQueue.add(mTextWatcher)

        view_edt_last_name.initField(uiParams, true)
        view_edt_last_name.setLabel(Languages.getShopLastName())
        view_edt_last_name.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        view_edt_last_name.editTextContainer.textWatcherQueue.add(mTextWatcher)

        view_tv_address_field.initField(uiParams, true)
        view_tv_address_field.setLabel(Languages.getAddress())
        view_tv_address_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        view_tv_address_field.editTextContainer.textWatcherQueue.add(mTextWatcher)

        view_tv_address2_field.initField(uiParams, false)
        view_tv_address2_field.setLabel(Languages.getAddressLine2())
        view_tv_address2_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        view_tv_address2_field.editTextContainer.textWatcherQueue.add(mTextWatcher)

        view_tv_zipcode_field.initField(uiParams, true)
        view_tv_zipcode_field.setLabel(Languages.getPostalOrZipCode())
        // Capitalises every character rather than each word, unlike the other address fields.
        view_tv_zipcode_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
        view_tv_zipcode_field.editTextContainer.textWatcherQueue.add(mTextWatcher)
        // The zip code also gets the auto-completion watcher, attached directly to the EditText
        // next to the queued shared watcher.
        view_tv_zipcode_field.editText.addTextChangedListener(mAutoCompletionTextWatcher)
        view_tv_zipcode_field.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        view_tv_city_field.initField(uiParams, true)
        view_tv_city_field.setLabel(Languages.getCity())
        view_tv_city_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        view_tv_city_field.editTextContainer.textWatcherQueue.add(mTextWatcher)
        view_tv_city_field.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        view_dropdown_country_field.initFieldMaterialStyle(uiParams, true)
        view_dropdown_country_field.setLabel(Languages.getCountry())
        // Country entries are generated before the selection listener is set, so this first fill
        // does not go through the listener below.
        generateCountriesElements()
        view_dropdown_country_field.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // States are requested on every selection, including selections made during
                // refills, so the state list always follows the country on show.
                requestStatesForSelectedDropdown()
                val countryCodeFromSelectedDropdown = getCountryCodeFromSelectedDropdown()
                val userFormData: GBCustomerAddress = getCurrentUserFormData()
                // Writes only when the picked country's code differs from the stored one. For
                // example, if "FR" is stored and the user picks an entry whose code is "DE", the
                // code is replaced and a delayed update is queued. Picking the stored country
                // again does nothing.
                if(!mIsUpdatingContent && countryCodeFromSelectedDropdown != userFormData.country) {
                    userFormData.country = getCountryCodeFromSelectedDropdown()
                    // A country change goes through the delayed path (true), unlike a state
                    // change, which is pushed at once.
                    updateAddressServer(true, userFormData)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        })

        view_dropdown_state_field.initFieldMaterialStyle(uiParams, true)
        view_dropdown_state_field.setLabel(Languages.getStateOrRegion())
        view_dropdown_state_field.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val stateCodeFromSelectedDropdown = getStateCodeFromSelectedDropdown()
                val userFormData: GBCustomerAddress = getCurrentUserFormData()
                // A new state code is sent immediately (false), so the order can react to the
                // region without waiting for the typing delay.
                if(!mIsUpdatingContent && stateCodeFromSelectedDropdown != userFormData.state) {
                    userFormData.state = stateCodeFromSelectedDropdown
                    updateAddressServer(false, userFormData)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // When the state dropdown loses its selection, the stored state is emptied and
                // sent with the delay, but only when the dropdown text differs from the stored
                // value.
                if(!mIsUpdatingContent) {
                    if(view_dropdown_state_field.getFieldData() != getCurrentUserFormData().state) {
                        val userFormData: GBCustomerAddress = getCurrentUserFormData()
                        userFormData.state = ""
                        updateAddressServer(true, userFormData)
                    }
                }
            }
        })

        // A null current value leaves every field as inflated, and updateViewContent only resets
        // the flag.
        updateViewContent(userFormDataLiveData.getValue())
    }

    /**
     * Returns the object held by the LiveData itself, so callers that change its fields change the
     * held value before any setValue. When the value is null, a new default address is built from
     * the view model on each call and is not stored until updateAddressServer runs. The cast
     * throws if mViewModel is not a FastCheckoutViewModel.
     */
    fun getCurrentUserFormData(): GBCustomerAddress {
        var userFormData: GBCustomerAddress
        if(mUserFormDataLiveData.value != null) {
            userFormData = mUserFormDataLiveData.value!!
        } else {
            userFormData = (mViewModel as FastCheckoutViewModel).generateDefaultCustomerAddress()
        }
        return userFormData
    }

    fun updateViewContent(userFormData: GBCustomerAddress?){
        if(userFormData != null) {
            // Raised before the setText calls because each setText fires the shared watcher
            // synchronously, and the watcher must not turn this refill into an edit.
            mIsUpdatingContent = true
            // On the billing form, a saved company reveals the VAT field unless VAT is set to
            // HIDDEN. Before the commerce infos are loaded, VAT counts as OPTIONAL.
            if(id == R.id.view_userform_billing && Utils.isStringValid(userFormData.company)) {
                if(mViewModel.mCommerceBaseInfosLiveData.value?.vat_number_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
                    view_tv_vat_number_field.visibility = View.VISIBLE
                }
            }

            view_edt_first_name.setText(userFormData.firstName)
            view_edt_last_name.setText(userFormData.lastName)
            view_tv_company_field.setText(userFormData.company)
            view_tv_vat_number_field.setText(userFormData.vatNumber)
            view_tv_address_field.setText(userFormData.street)
            view_tv_address2_field.setText(userFormData.extra)
            view_tv_zipcode_field.setText(userFormData.zipcode)
            view_tv_city_field.setText(userFormData.city)
            // The country dropdown is set straight from the stored code. Its selection listener
            // then requests states, and the flag keeps the listener from writing, if the listener
            // fires while the flag is still set.
            if(Utils.isStringNonNull(userFormData.country)) {
                selectCountry(userFormData.country)
            }
            if(Utils.isStringNonNull(userFormData.state)) {
                // The state cannot be chosen yet because the states for that country may not be
                // loaded, so the code is parked for onStatesObserve to apply.
                mPendingStateSelection = userFormData.state
            }
        }
        // Cleared on every call, including a null address, so the watchers resume even when
        // nothing was filled.
        mIsUpdatingContent = false
    }

    /**
     * The visibility is read once from the commerce infos at setup, with OPTIONAL used before they
     * load, so infos that arrive later do not reconfigure this field here.
     */
    fun initCompanyField(uiParamsField: GBAbsField.UIParams) {
        var defaultVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        if(mViewModel.mCommerceBaseInfosLiveData.value != null) {
            defaultVisibility = mViewModel.mCommerceBaseInfosLiveData.value!!.company_visibility
        }

        view_tv_company_field.initField(uiParamsField, defaultVisibility)
        view_tv_company_field.setLabel(Languages.getShopCompany())
        view_tv_company_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        // The company field carries both watchers: the shared one saves the address, and the
        // company one shows or hides the VAT field.
        view_tv_company_field.editText.addTextChangedListener(mTextWatcher)
        view_tv_company_field.editText.addTextChangedListener(mCompanyTextWatcher)
    }

    /**
     * Only MANDATORY forces the VAT field visible here. Under OPTIONAL, visibility is toggled
     * later by the company watcher and by updateViewContent; otherwise the layout's own visibility
     * stands.
     */
    fun initVatField(uiParamsField: GBAbsField.UIParams) {
        var defaultVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        if(mViewModel.mCommerceBaseInfosLiveData.value != null) {
            defaultVisibility = mViewModel.mCommerceBaseInfosLiveData.value!!.vat_number_visibility
        }

        if(defaultVisibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY) {
            view_tv_vat_number_field.visibility = View.VISIBLE
        }

        view_tv_vat_number_field.initField(uiParamsField, defaultVisibility)
        view_tv_vat_number_field.setLabel(Languages.getShopVatNumber())
        // Limits VAT input to 50 characters; assigning the array replaces any input filters
        // already on this EditText.
        view_tv_vat_number_field.editText.filters = arrayOf(InputFilter.LengthFilter(50))
        view_tv_vat_number_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        view_tv_vat_number_field.editText.addTextChangedListener(mTextWatcher)
    }

    /**
     * Maps the code to a country name through ShippingUtils, then uses that name's position in the
     * full name list as the selection, rebuilding the spinner entries with it.
     */
    private fun selectCountry(countryCode: String) {
        val countriesList = mCountriesLiveData.getValue()
        val countryName = ShippingUtils.getCountryNameByCode(countriesList, countryCode)
        val countriesNameList = ShippingUtils.getCountriesNameList(countriesList)
        val index = countriesNameList.indexOf(countryName)
        view_dropdown_country_field.refreshSpinnerElements(countriesNameList, index )
    }

    /**
     * Returns "" when the dropdown is empty, has nothing selected, or its position falls outside
     * the states list. Otherwise the spinner position indexes straight into mStatesLiveData's
     * list, so the spinner entries must stay in the same order as that list.
     */
    private fun getStateCodeFromSelectedDropdown(): String {
        if(view_dropdown_state_field.spinner.count > 0 && view_dropdown_state_field.hasOptionSelected()) {
            val selectedPos: Int = view_dropdown_state_field.spinner.selectedItemPosition
            val statesList: List<GBGeoRegion>? = mStatesLiveData.getValue()
            if(statesList != null && selectedPos != Spinner.INVALID_POSITION && selectedPos < statesList.size) {
                return statesList[selectedPos].regionCode
            }
        }
        return ""
    }

    /**
     * Builds the label and code lists in parallel, so a code's index is also its label's position.
     * For example, with codes ["AB","CA"] and a pending "CA", position 1 is selected and the
     * pending code is cleared. With no match, the list is shown with an empty choice at position
     * 0.
     */
    fun onStatesObserve(): Observer<List<GBGeoRegion>?> {
        return Observer { states ->
            var selectedPosition: Int = Spinner.INVALID_POSITION
            val stateLabelList = mutableListOf<String>()
            val stateCodeList = mutableListOf<String>()

            if (states != null) {
                for (state in states) {
                    stateLabelList.add(state.regionName)
                    stateCodeList.add(state.regionCode)
                }
                if (Utils.isStringNonNull(mPendingStateSelection) && stateCodeList.contains(mPendingStateSelection)) {
                    selectedPosition = stateCodeList.indexOf(mPendingStateSelection)
                    mPendingStateSelection = null
                }
            }
            if (selectedPosition >= 0) {
                view_dropdown_state_field.refreshSpinnerElements(stateLabelList, selectedPosition)
            } else {
                view_dropdown_state_field.refreshSpinnerElementsWithEmptyChoice(stateLabelList, 0)
            }

            // A country without states hides the state dropdown, and the stored state is then
            // emptied on the current value in place.
            view_dropdown_state_field.setVisibility(if(stateLabelList.isEmpty()) View.GONE else View.VISIBLE)
            if (stateLabelList.isEmpty()) {
                mUserFormDataLiveData?.value?.state = ""
            }

            //Auto-completion
            if(view_tv_zipcode_field != null && view_tv_zipcode_field!!.fieldData != null && !stateLabelList.isEmpty()) {
                autoDetectState(view_tv_zipcode_field!!.fieldData!!)
            }
        }
    }

    fun onCountriesObserve(): Observer<List<GBGeoRegion>?> {
        // Only a non-null list is handled; a null delivery leaves the country dropdown as it was.
        return Observer { countries ->
            if (countries != null) {
                // Default country: the back-office commerce country wins over the device locale,
                // and position 0 is used when neither is in the list. The locale name is compared
                // as text with countryName, e.g. a device in French for France looks for "France".
                // The country of the address on show wins over both.
                var selectedPosition = -1
                val countriesLabelList = mutableListOf<String>()
                for (country in countries) {
                    countriesLabelList.add(country.countryName)
                }
                //Selection pays utilisateur
                selectedPosition = countriesLabelList.indexOf(Locale.getDefault().getDisplayCountry(Locale.getDefault()))
                //On est prioritaire sur le choix du pays dans le back
                val baseInfos = CommerceRepository.getInstance().commerceInfos.value
                if(baseInfos != null) {
                    val backCountry = baseInfos.commerce_address.country
                    if(backCountry != null) {
                        // For example, with labels ["Belgium","France","Germany"] and a French
                        // device locale, the locale gives position 1. If the back-office code
                        // resolves to "Germany", position 2 replaces it, and a shown address with
                        // another listed country would replace it again.
                        val backPosition = countriesLabelList.indexOf(
                            ShippingUtils.getCountryNameByCode(
                                countries,
                                backCountry
                            )
                        )
                        if(backPosition >= 0) selectedPosition = backPosition
                    }
                }
                //On évite une erreur au cas ou on trouve pas le pays de la langue
                // ou ni le pays du back
                val shownPosition = countriesLabelList.indexOf(ShippingUtils.getCountryNameByCode(countries, mUserFormDataLiveData?.value?.country))
                if(shownPosition >= 0) selectedPosition = shownPosition
                // A position of -1, with no locale, back-office or address match, falls back to
                // the first entry, so the spinner always gets a valid index.
                selectedPosition = if(selectedPosition < 0) 0 else selectedPosition
                // The spinner is refreshed before states are requested, so the states request uses
                // the country just chosen.
                view_dropdown_country_field.refreshSpinnerElements(countriesLabelList, selectedPosition)

                //On fait une premiere update de notre state apres que le pays par defaut soit mis à jour
                requestStatesForSelectedDropdown()
            }
        }
    }

    /**
     * The detected value is treated as a state code and turned into an index in the current states
     * list; an unknown code gives -1, which updateSelectedStateByIndex ignores.
     */
    private fun onAutoDetectedStateObserve(): Observer<String> {
        return Observer { autoDetectedState ->
            if(autoDetectedState != null) {
                val statesList = mStatesLiveData.getValue()
                if(statesList != null) {
                    val index = ShippingUtils.getIndexOfStateCode(statesList, autoDetectedState)
                    updateSelectedStateByIndex(index)
                }
            }
        }
    }

    private fun updateSelectedStateByIndex(index: Int) {
        // Selects only when the index is valid and differs from the current one. The selection
        // fires the state listener, which sends the new code immediately if it differs from the
        // stored state.
        if(index != -1 && view_dropdown_state_field.spinner.selectedItemPosition != index) {
            view_dropdown_state_field.setSelection(index)
        }
    }

    //region TextWatch Implementation
    fun onTextWatch(): TextWatcher {
        // Only onTextChanged does work; the other two callbacks are left empty.
        return object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Takes a snapshot of every field and sends it with the delay. Country and state
                // are read from the dropdowns, so any keystroke also rewrites them.
                // updateAddressServer turns the editing state back off. Refills by
                // updateViewContent leave it as it is.
                if(!mIsUpdatingContent) {
                    //On met notre viewModel en edit mode
                    mViewModel.changeEditingFormState(true)
                    // The snapshot is written into the object held by the LiveData, or into a new
                    // default when it is empty, and every field is re-read, not just the one that
                    // changed.
                    val userFormData: GBCustomerAddress = getCurrentUserFormData()
                    userFormData.firstName = view_edt_first_name.getFieldData()
                    userFormData.lastName = view_edt_last_name.getFieldData()
                    userFormData.company = view_tv_company_field.getFieldData()
                    userFormData.vatNumber = view_tv_vat_number_field.getFieldData()
                    userFormData.street = view_tv_address_field.getFieldData()
                    userFormData.extra = view_tv_address2_field.getFieldData()
                    userFormData.zipcode = view_tv_zipcode_field.fieldData
                    userFormData.city = view_tv_city_field.fieldData
                    userFormData.country = getCountryCodeFromSelectedDropdown()
                    userFormData.countryLabel = view_dropdown_country_field.fieldData
                    userFormData.stateLabel = view_dropdown_state_field.fieldData
                    userFormData.state = getStateCodeFromSelectedDropdown()
                    // Each keystroke cancels the previous pending update inside
                    // updateAddressServer, so fast typing ends in a single flagged update after
                    // the last key.
                    updateAddressServer(true, userFormData)
                }
            }
        }
    }

    /**
     * Acts only when the commerce infos are loaded and VAT is OPTIONAL. The first character typed
     * into an empty company field reveals the VAT field. Clearing the company text hides the VAT
     * field again and empties it, and typing while it is already visible changes nothing.
     */
    fun onCompanyTextWatch(): TextWatcher {
        return object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(mViewModel.mCommerceBaseInfosLiveData.value != null && mViewModel.mCommerceBaseInfosLiveData.value!!.vat_number_visibility == GBCommerceBaseInfos.FieldVisibility.OPTIONAL) {
                    if(s!!.length > 0 && view_tv_vat_number_field.visibility != View.VISIBLE) {
                        // Animates the layout change of the form container so the VAT field slides
                        // in or out rather than jumping.
                        TransitionManager.beginDelayedTransition(view_form_container)
                        view_tv_vat_number_field?.setVisibility(View.VISIBLE)
                    } else if (s!!.length == 0){
                        TransitionManager.beginDelayedTransition(view_form_container)
                        view_tv_vat_number_field?.setVisibility(View.GONE)
                        view_tv_vat_number_field.cleanField()
                    }
                }
            }
        }
    }

    //endregion

    fun updateAddressServer(isDelayedUpdateNeeded : Boolean, currentUserFormData: GBCustomerAddress) {
        // Removes every pending callback on this handler, so only the latest address can reach the
        // server path.
        mUpdateDelayHandler.removeCallbacksAndMessages(null)
        mViewModel.changeEditingFormState(false)
        // Stores the address at once without the flag, so observers see the edit immediately while
        // the server update is still pending.
        mUserFormDataLiveData.value = currentUserFormData
        if(isDelayedUpdateNeeded) {
            val updateRunnable = object : Runnable {
                override fun run() {
                    // The flag is set on the same object that was stored above, then re-stored, so
                    // observers get a second notification carrying toUpdateOnServer.
                    currentUserFormData.toUpdateOnServer = true
                    mUserFormDataLiveData.value = currentUserFormData
                }
            }
            mUpdateDelayHandler.postDelayed(updateRunnable, CommerceCheckoutBaseUserFormView.TIME_TO_UPDATE_MULTIPLE)
        } else {
            // In the immediate path the flag is set first and the value is posted to the main
            // thread rather than set synchronously.
            currentUserFormData.toUpdateOnServer = true
            mUserFormDataLiveData.postValue(currentUserFormData)
        }
    }

    /**
     * With editorId -1, every field is checked in form order and the first failing one is
     * returned; a specific id checks only that field. VAT counts only while visible, and state
     * only when its list is non-empty. Null means every checked field passes.
     */
    fun getFieldViewWithError(editorId: Int = -1): View? {
        if(editorId == R.id.view_edt_first_name || editorId == -1) {
            if (!view_edt_first_name.isFieldReadyToBeSent()) {
                return view_edt_first_name
            }
        }
        if(editorId == R.id.view_edt_last_name || editorId == -1) {
            if (!view_edt_last_name.isFieldReadyToBeSent()) {
                return view_edt_last_name
            }
        }
        if(editorId == R.id.view_tv_company_field || editorId == -1) {
            if (!view_tv_company_field.isFieldReadyToBeSent()) {
                return view_tv_company_field
            }
        }
        if (editorId == R.id.view_tv_vat_number_field || editorId == -1) {
            if (!view_tv_vat_number_field.isFieldReadyToBeSent() && view_tv_vat_number_field.visibility == View.VISIBLE) {
                return view_tv_vat_number_field
            }
        }
        if(editorId == R.id.view_tv_address_field || editorId == -1) {
            if (!view_tv_address_field.isFieldReadyToBeSent()) {
                return view_tv_address_field
            }
        }
        if(editorId == R.id.view_tv_address2_field || editorId == -1) {
            if (!view_tv_address2_field.isFieldReadyToBeSent()) {
                return view_tv_address2_field
            }
        }
        if(editorId == R.id.view_tv_zipcode_field || editorId == -1) {
            if (!view_tv_zipcode_field.isFieldReadyToBeSent()) {
                return view_tv_zipcode_field
            }
        }
        if(editorId == R.id.view_tv_city_field || editorId == -1) {
            if (!view_tv_city_field.isFieldReadyToBeSent()) {
                return view_tv_city_field
            }
        }
        if(editorId == R.id.view_dropdown_country_field || editorId == -1) {
            // The country is judged by the code resolved from the selected entry, not by its
            // label.
            if (!Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
                return view_dropdown_country_field
            }
        }
        if(editorId == R.id.view_dropdown_state_field || editorId == -1) {
            // The state is judged by the dropdown's displayed data, and an empty state list never
            // counts as an error.
            if (view_dropdown_state_field.spinner.count > 0 && !Utils.isStringValid(view_dropdown_state_field.getFieldData())) {
                return view_dropdown_state_field
            }
        }
        return null
    }

    /**
     * Uses the same order and conditions as getFieldViewWithError and animates only the first
     * failing field before returning, so both methods must stay in step for the reported view to
     * be the one showing the error.
     */
    fun displayFieldError(editorId: Int = -1) {
        if(editorId == R.id.view_edt_first_name || editorId == -1) {
            if (!view_edt_first_name.isFieldReadyToBeSent()) {
                view_edt_first_name.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
        if(editorId == R.id.view_edt_last_name || editorId == -1) {
            if (!view_edt_last_name.isFieldReadyToBeSent()) {
                view_edt_last_name.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
        if(editorId == R.id.view_tv_company_field || editorId == -1) {
            if (!view_tv_company_field.isFieldReadyToBeSent()) {
                view_tv_company_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
        if(editorId == R.id.view_tv_vat_number_field || editorId == -1) {
            if (!view_tv_vat_number_field.isFieldReadyToBeSent() && view_tv_vat_number_field.visibility == View.VISIBLE) {
                // VAT is flagged only while visible, matching getFieldViewWithError; a hidden,
                // unfilled VAT field never blocks.
                view_tv_vat_number_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
        if(editorId == R.id.view_tv_address_field || editorId == -1) {
            if (!view_tv_address_field.isFieldReadyToBeSent()) {
                view_tv_address_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
        if(editorId == R.id.view_tv_address2_field || editorId == -1) {
            if (!view_tv_address2_field.isFieldReadyToBeSent()) {
                view_tv_address2_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
        if(editorId == R.id.view_tv_zipcode_field || editorId == -1) {
            if (!view_tv_zipcode_field.isFieldReadyToBeSent()) {
                view_tv_zipcode_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
        if(editorId == R.id.view_tv_city_field || editorId == -1) {
            if (!view_tv_city_field.isFieldReadyToBeSent()) {
                view_tv_city_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
        if(editorId == R.id.view_dropdown_country_field || editorId == -1) {
            if (!Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
                // Every field, including the dropdowns, shows the same required-field message from
                // Languages.
                view_dropdown_country_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
        if(editorId == R.id.view_dropdown_state_field || editorId == -1) {
            if (view_dropdown_state_field.spinner.count > 0 && !Utils.isStringValid(view_dropdown_state_field.getFieldData())) {
                view_dropdown_state_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
    }

}
