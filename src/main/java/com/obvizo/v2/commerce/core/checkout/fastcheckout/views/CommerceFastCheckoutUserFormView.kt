/*
 * Builds and drives a checkout address form: company, VAT number, two street lines, zip code,
 * city, and country and state dropdowns, all read from and written to a shared MutableLiveData of
 * GBCustomerAddress. The constructors inflate the layout and subscribe to the country, state and
 * auto-detected state LiveData, so the host context must be a LifecycleOwner. initUI must then
 * attach the ViewModel and the LiveData and configure each field before any edit arrives. Edits
 * and dropdown picks copy the form into the current address and pass through updateAddressServer,
 * which publishes it and flags it for the server, with a debounce for text. Refills from data set
 * mIsUpdatingContent so callbacks don't write back, a state that arrives before its state list is
 * parked in mPendingStateSelection, and two validators check the fields in one fixed order.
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
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvizo.v2.commerce.R as CommerceR
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutBaseUserFormView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown
import com.obvizo.v2.commerce.core.utils.ShippingUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_fast_checkout_user_form_layout.view.*
import java.util.Locale

/**
 * mViewModel, the LiveData fields, mUpdateDelayHandler and the dropdown helpers used here are
 * inherited from the base form view and are not declared in this class.
 */
class CommerceFastCheckoutUserFormView : CommerceCheckoutBaseUserFormView {
  /**
   * True only while updateViewContent refills the fields; the text watcher and the dropdown
   * listeners check it so that refilled values are not written back into the address or sent to
   * the server.
   */
  var mIsUpdatingContent = false
  /**
   * State code waiting for its state list: updateViewContent sets it, and the states observer
   * clears it once a list containing that code arrives; it stays set while no such list comes.
   */
  var mPendingStateSelection: String? = null
  /**
   * Shared by every text field; any change copies the whole form into the current address.
   */
  val mTextWatcher: TextWatcher = onTextWatch()
  /**
   * Added only to the zip code field's EditText, in initUI.
   */
  val mAutoCompletionTextWatcher: TextWatcher = onTextWatchForAutocompletion()
  /**
   * Added only to the company field; it toggles the VAT field when VAT visibility is OPTIONAL.
   */
  val mCompanyTextWatcher: TextWatcher = onCompanyTextWatch()

  /**
   * All three constructors do the same work: inflate the layout into this view and observe the
   * base LiveData with the context as lifecycle owner, so a context that is not a LifecycleOwner
   * makes the cast throw ClassCastException.
   */
  constructor(context: Context?) : super(context) {
    LayoutInflater.from(this.context).inflate(R.layout.commerce_fast_checkout_user_form_layout, this, true)
    mStatesLiveData.observe(this.context as LifecycleOwner, onStatesObserve())
    mCountriesLiveData.observe(this.context as LifecycleOwner, onCountriesObserve())
    mAutoDetectedStateLiveData.observe(this.context as LifecycleOwner, onAutoDetectedStateObserve())
  }

  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    LayoutInflater.from(this.context).inflate(R.layout.commerce_fast_checkout_user_form_layout, this, true)
    mStatesLiveData.observe(this.context as LifecycleOwner, onStatesObserve())
    mCountriesLiveData.observe(this.context as LifecycleOwner, onCountriesObserve())
    mAutoDetectedStateLiveData.observe(this.context as LifecycleOwner, onAutoDetectedStateObserve())
  }

  constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    LayoutInflater.from(this.context).inflate(R.layout.commerce_fast_checkout_user_form_layout, this, true)
    mStatesLiveData.observe(this.context as LifecycleOwner, onStatesObserve())
    mCountriesLiveData.observe(this.context as LifecycleOwner, onCountriesObserve())
    mAutoDetectedStateLiveData.observe(this.context as LifecycleOwner, onAutoDetectedStateObserve())
  }

  /**
   * Wires the ViewModel and the two LiveData, styles every field with the section's checkout
   * fonts, installs watchers and dropdown listeners, then fills the fields from the current
   * address. With a null sectionId, mViewModel must already be set, because the company and VAT
   * setup read its base infos, which only count if they are loaded by this point.
   */
  fun initUI(sectionId: String?, userFormDataLiveData: MutableLiveData<GBCustomerAddress>, orderLivedata: MutableLiveData<GBOrder>) {
    sectionId?.let {
      // The ViewModel is keyed by sectionId, so each section gets its own
      // FastCheckoutViewModel within the activity. With a null section id, mViewModel is left as it
      // was.
      mViewModel = ViewModelProviders.of(context as FragmentActivity).get(it, FastCheckoutViewModel::class.java)
    }
    mUserFormDataLiveData = userFormDataLiveData
    mOrderLiveData = orderLivedata

    val designType = DesignSettings.DesignType.COMMERCE_BAG
    val fieldFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, designType)
    val infosFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, designType)
    // Transparent field background; the label and border take the text font's colour, while typed
    // text uses the subtitle font.
    val uiParams = GBAbsField.UIParams().apply {
      mFieldBackgroundColor = Color.TRANSPARENT
      mFieldTextFont = fieldFont
      mLabelColor = infosFont.color
      mFieldBorderColor = infosFont.color
    }

    // Company and VAT are set up first, because the address field's top-margin check below reads
    // the company field's visibility after that setup.
    initCompanyField(uiParams)
    initVatField(uiParams)

    //1 - Generate address field
    view_tv_address_field.initField(uiParams, true)
    view_tv_address_field.setLabel(Languages.getAddress())
    view_tv_address_field.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_CLASS_TEXT)
    // Address fields register the shared watcher through the field container's watcher queue,
    // whereas company and VAT add it straight to their EditText.
    view_tv_address_field.getEditTextContainer().getTextWatcherQueue().add(mTextWatcher)
    // With the company field gone, the address field is the first one, so its top margin is
    // dropped.
    if (view_tv_company_field.visibility == View.GONE) {
      (view_tv_address_field.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
    }

    //2 - Generate address line 2 field
    view_tv_address2_field.initField(uiParams, false)
    view_tv_address2_field.setLabel(Languages.getAddressLine2())
    view_tv_address2_field.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_CLASS_TEXT)
    view_tv_address2_field.getEditTextContainer().getTextWatcherQueue().add(mTextWatcher)

    //3 - Generate zip code field
    view_tv_zipcode_field.initField(uiParams, true)
    view_tv_zipcode_field.setLabel(Languages.getPostalOrZipCode())
    view_tv_zipcode_field.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_CLASS_TEXT)
    view_tv_zipcode_field.getEditTextContainer().getTextWatcherQueue().add(mTextWatcher)
    // Only the zip code field also gets the autocompletion watcher, added directly to its
    // EditText.
    view_tv_zipcode_field.editText.addTextChangedListener(mAutoCompletionTextWatcher)
    view_tv_zipcode_field.editText.imeOptions = EditorInfo.IME_ACTION_DONE

    //4 - Generate city field
    view_tv_city_field.initField(uiParams, true)
    view_tv_city_field.setLabel(Languages.getCity())
    view_tv_city_field.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_CLASS_TEXT)
    view_tv_city_field.getEditTextContainer().getTextWatcherQueue().add(mTextWatcher)
    view_tv_city_field.editText.imeOptions = EditorInfo.IME_ACTION_DONE

    //5 - Generate country selection + states selection
    view_dropdown_country_field.initFieldMaterialStyle(uiParams, true)
    view_dropdown_country_field.setLabel(Languages.getCountry())
    generateCountriesElements()
    view_dropdown_country_field.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
      override fun onNothingSelected(parent: AdapterView<*>) {}
      override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Every country selection, refills included, requests that country's states; only a real
        // change of country code outside a refill is written into the address and sent with the
        // delay.
        requestStatesForSelectedDropdown()
        //Update the address with the country
        val selectedCountryCode = getCountryCodeFromSelectedDropdown()
        currentUserFormData.let {
          if (!mIsUpdatingContent && selectedCountryCode != it.country) {
            it.country = getCountryCodeFromSelectedDropdown()
            updateAddressServer(true, it)
          }
        }
      }
    })
    view_dropdown_state_field.initFieldMaterialStyle(uiParams, true)
    view_dropdown_state_field.setLabel(Languages.getStateOrRegion())
    view_dropdown_state_field.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
      // When the state dropdown loses its selection, the state is blanked and sent with the delay,
      // but only outside a refill and when the dropdown's shown value differs from the stored
      // state.
      override fun onNothingSelected(parent: AdapterView<*>?) {
        val customerAddress: GBCustomerAddress = currentUserFormData
        if (!mIsUpdatingContent && view_dropdown_state_field.getFieldData() != customerAddress.state) {
          customerAddress.state = ""
          updateAddressServer(true, customerAddress)
        }
      }

      // A picked state code is sent at once (isDelayedUpdate false) rather than after the text
      // debounce; the code is empty when the position does not map into the states list.
      override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val stateCode = getStateCodeFromSelectedDropdown()
        currentUserFormData.let {
          if (!mIsUpdatingContent && stateCode != it.state) {
            it.state = stateCode //Code
            updateAddressServer(false, it)
          }
        }
      }
    })
    //Update all the fields if data avaible
    updateViewContent(userFormDataLiveData.value)
  }

  /**
   * Returns the LiveData's address, or, when it holds none, a default address from
   * FastCheckoutViewModel that this getter does not store in the LiveData. The cast throws if
   * mViewModel is of another type.
   */
  val currentUserFormData: GBCustomerAddress
    get() {
      return if (mUserFormDataLiveData.value != null) {
        mUserFormDataLiveData.value!!
      } else {
        (mViewModel as FastCheckoutViewModel).generateDefaultCustomerAddress()
      }
    }

  /**
   * A null address changes no field and only clears the refill flag. setText fires the watchers
   * synchronously, and they return early while the flag is set. The country is selected now from
   * the loaded country list, but the state is only remembered, for the states observer to select
   * once a list containing it arrives.
   */
  fun updateViewContent(address: GBCustomerAddress?) {
    address?.let { it ->
      mIsUpdatingContent = true
      // The shipping form shows VAT when a company is set, unless VAT is hidden. Before the base
      // infos are loaded, VAT counts as OPTIONAL.
      if (id == R.id.view_userform_shipping && Utils.isStringValid(it.company) && mViewModel.mCommerceBaseInfosLiveData.value?.vat_number_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
        view_tv_vat_number_field.visibility = View.VISIBLE
      }
      view_tv_company_field.setText(it.company)
      view_tv_vat_number_field.setText(it.vatNumber)
      view_tv_address_field.setText(it.street)
      view_tv_address2_field.setText(it.extra)
      view_tv_zipcode_field.setText(it.zipcode)
      view_tv_city_field.setText(it.city)
      //Select the active country
      if (Utils.isStringNonNull(it.country)) {
        selectCountry(it.country)
      }

      if (Utils.isStringNonNull(it.state)) {
        mPendingStateSelection = it.state
      }
    }
    mIsUpdatingContent = false
  }


  /**
   * Methods that manages the initialization of the company field
   */
  fun initCompanyField(uiParamsField: GBAbsField.UIParams) {
    // OPTIONAL is used while base infos are not loaded; initField receives this visibility value
    // rather than a boolean.
    var visibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
    if (mViewModel.mCommerceBaseInfosLiveData.value != null) visibility = mViewModel.mCommerceBaseInfosLiveData.value!!.company_visibility
    //Company
    view_tv_company_field.initField(uiParamsField, visibility)
    view_tv_company_field.setLabel(Languages.getShopCompany())
    view_tv_company_field.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_CLASS_TEXT)
    // Company edits feed both the shared address watcher and the VAT toggle watcher.
    view_tv_company_field.editText.addTextChangedListener(mTextWatcher)
    view_tv_company_field.editText.addTextChangedListener(mCompanyTextWatcher)
  }

  /**
   * Methods that manages the initialization of vat fields
   */
  fun initVatField(uiParamsField: GBAbsField.UIParams) {
    var visibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
    if (mViewModel.mCommerceBaseInfosLiveData.value != null) visibility = mViewModel.mCommerceBaseInfosLiveData.value!!.vat_number_visibility
    // Only MANDATORY forces VAT visible here; for OPTIONAL it stays as laid out until a company is
    // typed, or until a shipping-form refill with a company shows it.
    if (visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY) view_tv_vat_number_field.setVisibility(View.VISIBLE)

    //Vat number
    view_tv_vat_number_field.initField(uiParamsField, visibility)
    view_tv_vat_number_field.setLabel(Languages.getShopVatNumber())
    // Caps VAT input at 50 characters; setFilters replaces any filters already set on the
    // EditText.
    view_tv_vat_number_field.getEditText().setFilters(arrayOf(InputFilter.LengthFilter(50)))
    view_tv_vat_number_field.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_CLASS_TEXT)
    view_tv_vat_number_field.editText.addTextChangedListener(mTextWatcher)
  }

  /**
   * Automatically select a country in the spinner from a country code
   *
   * @param countryCode
   */
  private fun selectCountry(countryCode: String) {
    // Maps the code to a country name, then to that name's position in the list built from the
    // same regions. regionList is null until the countries LiveData has a value, and a code or
    // name not found yields index -1, which is passed on as is.
    val regionList: List<GBGeoRegion>? = mCountriesLiveData.value
    val selectedCountry = ShippingUtils.getCountryNameByCode(regionList, countryCode)
    val countryNames = ShippingUtils.getCountriesNameList(regionList)
    val selectedCountryIndex = countryNames.indexOf(selectedCountry)
    view_dropdown_country_field.refreshSpinnerElements(countryNames, selectedCountryIndex)
  }

  private fun getStateCodeFromSelectedDropdown(): String {
    //Update the address with the new state
    var selectedState = ""
    // Returns "" unless the spinner has entries, one is selected, and its position lies inside the
    // current states list; e.g. position 4 with three states gives "".
    if (view_dropdown_state_field.getSpinner().getCount() > 0 && view_dropdown_state_field.hasOptionSelected()) {
      val statePosition = view_dropdown_state_field.getSpinner().getSelectedItemPosition()
      val geoStates: List<GBGeoRegion>? = mStatesLiveData.value
      if (geoStates != null && statePosition != -1 && statePosition < geoStates.size) selectedState = geoStates[statePosition].regionCode
    }
    return selectedState
  }

  /**
   * Observe the state list changes --> refresh the views
   */
  fun onStatesObserve(): Observer<List<GBGeoRegion>> {
    return object : Observer<List<GBGeoRegion>> {
      override fun onChanged(geoStateList: List<GBGeoRegion>?) {
        // Names and codes are kept in parallel lists, so a dropdown position maps back to a code
        // by index.
        val stateNames = ArrayList<String>()
        val stateCodes = ArrayList<String>()
        var stateSelection = -1
        if (geoStateList != null) {
          for (geoState in geoStateList) {
            stateNames.add(geoState.regionName)
            stateCodes.add(geoState.regionCode)
          }

          // Example: codes [X, Y, Z] with pending Y give selection 1 and clear the pending value;
          // a pending code missing from this list stays parked for a later list.
          if(Utils.isStringNonNull(mPendingStateSelection) && stateCodes.contains(mPendingStateSelection)) {
            stateSelection = stateCodes.indexOf(mPendingStateSelection)
            mPendingStateSelection = null
          }
        }
        //Refresh the state dropdown
        if (stateSelection >= 0) findViewById<GBProfileDropdown>(CommerceR.id.view_dropdown_state_field).refreshSpinnerElements(stateNames, stateSelection) else findViewById<GBProfileDropdown>(CommerceR.id.view_dropdown_state_field).refreshSpinnerElementsWithEmptyChoice(stateNames, 0)
        // A country without states hides the dropdown, and the stored state is blanked directly on
        // the LiveData value without publishing it.
        findViewById<GBProfileDropdown>(CommerceR.id.view_dropdown_state_field).visibility = if (stateNames.isEmpty()) View.GONE else View.VISIBLE
        if (stateNames.isEmpty()) mUserFormDataLiveData.getValue()?.state = ""
        // When states exist and the zip code field holds data, that zip code is passed to
        // autoDetectState.
        if (findViewById<GBProfileBasicField>(CommerceR.id.view_tv_zipcode_field) != null && findViewById<GBProfileBasicField>(CommerceR.id.view_tv_zipcode_field).getFieldData() != null && !stateNames.isEmpty()) autoDetectState(findViewById<GBProfileBasicField>(CommerceR.id.view_tv_zipcode_field).getFieldData()) //Handle the selection of the state with the zipcode
      }
    }
  }

  /**
   * Observe the country list changes --> refresh the views
   */
  fun onCountriesObserve(): Observer<List<GBGeoRegion>> {
    return object : Observer<List<GBGeoRegion>> {
      override fun onChanged(regionList: List<GBGeoRegion>?) {
        regionList?.let { it ->
          val countryNames: ArrayList<String> = ArrayList()
          for (geoRegion in it) {
            countryNames.add(geoRegion.countryName)
          }
          //Selection first item from the selected Country
          var selection = countryNames.indexOf(Locale.getDefault().getDisplayCountry(Locale.getDefault()))
          val gbCommerceBaseInfos = CommerceRepository.getInstance().getCommerceInfos().getValue()
          val regionFromServer: String? = if (gbCommerceBaseInfos != null) gbCommerceBaseInfos.commerce_address.country else null
          if (regionFromServer != null) {
            val countryName = ShippingUtils.getCountryNameByCode(it, regionFromServer)
            // A server country whose name is missing from the list sets selection to -1 and
            // discards the locale match; the fallback below then picks index 0 unless the shown
            // address matches.
            if (countryName != null) selection = countryNames.indexOf(countryName)
          }
          // The country of the address on show wins, so a saved address keeps its country.
          val shownSelection = countryNames.indexOf(ShippingUtils.getCountryNameByCode(it, mUserFormDataLiveData.value?.country))
          if (shownSelection >= 0) selection = shownSelection
          // Example: locale name at index 3, server country at index 5 and no shown country give
          // 5; with nothing found, the first country is used.
          if (selection < 0) selection = 0

          findViewById<GBProfileDropdown>(CommerceR.id.view_dropdown_country_field).refreshSpinnerElements(countryNames, selection)

          // States are requested after every country list refresh, for whichever country ends up
          // selected.
          requestStatesForSelectedDropdown()
        }
      }
    }
  }

  private fun onAutoDetectedStateObserve(): Observer<String> {
    return object : Observer<String> {
      override fun onChanged(regionCode: String?) {
        // A null code or a missing states list is ignored; otherwise the code becomes its index in
        // the current states list.
        regionCode?.let { it -> mStatesLiveData.value?.let { states -> updateSelectedStateByIndex(ShippingUtils.getIndexOfStateCode(states, it)) } }
      }
    }
  }


  /**
   * Select the state at the given index in the dropdown if it is not already selected
   *
   * @param index index of the state, -1 if none
   */
  private fun updateSelectedStateByIndex(index: Int) {
    // -1 leaves the selection untouched. A new selection reaches the state listener from initUI,
    // which sends the address at once unless a refill is running.
    if (index != -1) {
      if (findViewById<GBProfileDropdown>(CommerceR.id.view_dropdown_state_field).getSpinner().getSelectedItemPosition() != index) {
        findViewById<GBProfileDropdown>(CommerceR.id.view_dropdown_state_field).setSelection(index)
      }
    }
  }


  /**
   * Generates the default textwatcher that will analyse the changes in the fields and save the customer address accordingly
   */
  fun onTextWatch(): TextWatcher {

    // The work happens in onTextChanged, so it runs on each character change in every field this
    // watcher is attached to.
    return object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Refills by updateViewContent are no edits: they leave the editing state as it is.
        if (mIsUpdatingContent)  return
        // The editing flag raised here is lowered again inside updateAddressServer, at the end of
        // this same call.
        mViewModel.changeEditingFormState(true)
        //Retrieve the last values
        currentUserFormData.let {
          //Set new Values
          it.company = view_tv_company_field.fieldData
          it.vatNumber = view_tv_vat_number_field.fieldData
          it.street = view_tv_address_field.fieldData
          it.extra = view_tv_address2_field.fieldData
          it.zipcode = view_tv_zipcode_field.fieldData
          it.city = view_tv_city_field.fieldData
          // Every field is re-read, not only the changed one, so the country and state codes are
          // also refreshed from the dropdowns on each keystroke.
          it.country = getCountryCodeFromSelectedDropdown()
          it.countryLabel = view_dropdown_country_field.fieldData
          it.stateLabel = view_dropdown_state_field.fieldData
          //State
          it.state = getStateCodeFromSelectedDropdown()
          //Send form to view model if textwatcher is refreshed
          updateAddressServer(true, it)
        }
      }

      override fun afterTextChanged(s: Editable?) {}
    }
  }

  fun onCompanyTextWatch(): TextWatcher {
    return object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Nothing happens until base infos are loaded, nor when VAT is MANDATORY or HIDDEN; unlike
        // updateViewContent, unloaded infos do not count as OPTIONAL here.
        if (mViewModel.mCommerceBaseInfosLiveData.value != null) if (mViewModel.mCommerceBaseInfosLiveData.value!!.vat_number_visibility == GBCommerceBaseInfos.FieldVisibility.OPTIONAL) {
          // The first non-empty company text reveals VAT with an animated layout change; an empty
          // company hides VAT and wipes its content; other edits leave it as it is.
          if (s!!.length > 0 && view_tv_vat_number_field.visibility != View.VISIBLE) {
            TransitionManager.beginDelayedTransition(findViewById<LinearLayout>(CommerceR.id.view_form_container))
            view_tv_vat_number_field.visibility = View.VISIBLE
          } else if (s.length == 0) {
            TransitionManager.beginDelayedTransition(findViewById<LinearLayout>(CommerceR.id.view_form_container))
            view_tv_vat_number_field.visibility = View.GONE
            view_tv_vat_number_field.cleanField()
          }
        }
      }

      override fun afterTextChanged(s: Editable?) {}
    }
  }

  /**
   * Publish the current address and flag it to be updated on the server (immediately or after a delay)
   *
   * @param isDelayedUpdate whether the update flag is set after a delay
   */
  fun updateAddressServer(isDelayedUpdate: Boolean, currentUserFormData: GBCustomerAddress) {
    //Reset the pending update handlers
    mUpdateDelayHandler.removeCallbacksAndMessages(null)
    // Example: three keystrokes within TIME_TO_UPDATE_MULTIPLE each cancel the previous callback,
    // so the address is flagged for the server once, after the last keystroke;
    // removeCallbacksAndMessages(null) clears everything queued on that handler.
    mViewModel.changeEditingFormState(false)
    // This first publish does not itself set toUpdateOnServer, so observers get the form content
    // before the server flag is set.
    mUserFormDataLiveData.value = currentUserFormData
    if (isDelayedUpdate) {
      mUpdateDelayHandler.postDelayed({
        // The lambda holds this same address object, so the delayed publish sends whatever that
        // object contains when it runs.
        currentUserFormData.toUpdateOnServer = true
        mUserFormDataLiveData.setValue(currentUserFormData)
      }, TIME_TO_UPDATE_MULTIPLE)
    } else {
      // postValue delivers on the main thread at a later loop pass, and if it is posted again
      // before delivery, only the last value is dispatched.
      currentUserFormData.toUpdateOnServer = true
      mUserFormDataLiveData.postValue(currentUserFormData)
    }
  }

  /**
   * Return the first field view that has an Error
   *
   * @param field The field to look for error. If field=-1 the methods looks for all the field
   * @return the first Field with an error
   */
  fun getFieldViewWithError(field: Int = -1): View? {
    if (field == R.id.view_tv_company_field || field == -1) if (!view_tv_company_field.isFieldReadyToBeSent()) return view_tv_company_field
    // VAT counts only while visible, so a hidden, empty VAT never blocks.
    if (field == R.id.view_tv_vat_number_field || field == -1) if (!view_tv_vat_number_field.isFieldReadyToBeSent() && view_tv_vat_number_field.visibility == View.VISIBLE) return view_tv_vat_number_field
    if (field == R.id.view_tv_address_field || field == -1) if (!view_tv_address_field.isFieldReadyToBeSent()) return view_tv_address_field
    if (field == R.id.view_tv_address2_field || field == -1) if (!view_tv_address2_field.isFieldReadyToBeSent()) return view_tv_address2_field
    if (field == R.id.view_tv_zipcode_field || field == -1) if (!view_tv_zipcode_field.isFieldReadyToBeSent()) return view_tv_zipcode_field
    if (field == R.id.view_tv_city_field || field == -1) if (!view_tv_city_field.isFieldReadyToBeSent()) return view_tv_city_field
    // Country fails when the selected code does not pass Utils.isStringValid.
    if ((field == R.id.view_dropdown_country_field || field == -1) && !Utils.isStringValid(getCountryCodeFromSelectedDropdown())) return view_dropdown_country_field
    // State is required only when the dropdown has entries, and the check uses the dropdown's
    // shown value, not the state code.
    return if ((field == R.id.view_dropdown_state_field || field == -1) && view_dropdown_state_field.getSpinner().getCount() > 0 && !Utils.isStringValid(view_dropdown_state_field.getFieldData())) view_dropdown_state_field else null
  }

  /**
   * Show the error message on the first field with an error among the ones matching the field param
   *
   * @param field The field to look for error (this param has be one of the field exposed by the view). If field=-1 the methods looks at all the fields
   */
  fun displayFieldError(field: Int = -1) {
    // Only the first failing field animates its required-field error, and then the method returns.
    if (field == R.id.view_tv_company_field || field == -1) if (!view_tv_company_field.isFieldReadyToBeSent()) {
      view_tv_company_field.animateFieldError(Languages.getShopErrorFieldRequired())
      return
    }
    if (field == R.id.view_tv_vat_number_field || field == -1) if (!view_tv_vat_number_field.isFieldReadyToBeSent() && view_tv_vat_number_field.visibility == View.VISIBLE) {
      view_tv_vat_number_field.animateFieldError(Languages.getShopErrorFieldRequired())
      return
    }
    if (field == R.id.view_tv_address_field || field == -1) if (!view_tv_address_field.isFieldReadyToBeSent()) {
      view_tv_address_field.animateFieldError(Languages.getShopErrorFieldRequired())
      return
    }
    if (field == R.id.view_tv_address2_field || field == -1) if (!view_tv_address2_field.isFieldReadyToBeSent()) {
      view_tv_address2_field.animateFieldError(Languages.getShopErrorFieldRequired())
      return
    }
    if (field == R.id.view_tv_zipcode_field || field == -1) if (!view_tv_zipcode_field.isFieldReadyToBeSent()) {
      view_tv_zipcode_field.animateFieldError(Languages.getShopErrorFieldRequired())
      return
    }
    if (field == R.id.view_tv_city_field || field == -1) if (!view_tv_city_field.isFieldReadyToBeSent()) {
      view_tv_city_field.animateFieldError(Languages.getShopErrorFieldRequired())
      return
    }
    if ((field == R.id.view_dropdown_country_field || field == -1) && !Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
      view_dropdown_country_field.animateFieldError(Languages.getShopErrorFieldRequired())
      return
    }
    // The last check needs no return; when no field fails, no error is shown.
    if ((field == R.id.view_dropdown_state_field || field == -1) && view_dropdown_state_field.getSpinner().getCount() > 0 && !Utils.isStringValid(view_dropdown_state_field.getFieldData())) view_dropdown_state_field.animateFieldError(Languages.getShopErrorFieldRequired())
  }
}
