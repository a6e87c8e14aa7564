/*
 * Collects a postal address through five text inputs and a country dropdown, and serializes them
 * into a JSON fragment keyed by the field id. Each constructor inflates the layout; initField then
 * styles the inputs from settings for the given section and field and adds not-empty validators
 * when the field is required. If geolocation autocompletion is enabled and a Geocoder is present,
 * it also adds a location button and runs a silent autofill. Autofill reads the last known GPS or
 * network location, reverse-geocodes it to one Address and writes its parts into the inputs and
 * the dropdown. getFieldData later reads the same inputs, plus the country code resolved from the
 * dropdown's current selection.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.core.common.views.material.edittext.validators.GBNotEmptyInputValidator
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.forms.utils.FormFactory
import com.obvizo.v2.core.forms.utils.LocalizedCountries
import com.obvizo.v2.data.Settings
import com.obvizo.v2.modules.geoloc.GBGeolocModuleManager
import com.obvizo.v2.modules.geoloc.interfaces.IGeolocModuleInterface
import kotlinx.android.synthetic.main.gb_mat_field_address.view.*

import java.util.Locale

class GBMatFieldAddress : GBMatFieldCommon {

    var TAG = "GBMatFieldAddress"

    /**
     * Adapter over the sorted localized country names, created in generateSpinnerElements during
     * initField. The default-country selection, the geocoded-country selection and getFieldData
     * all go through it, so they need initField to have run first.
     */
    var mAdapter: FormsDrowpdownCustomAdapter? = null

    /**
     * Every constructor inflates the same layout attached to this view, which is what makes the
     * synthetic view_field_* references below resolve to its children.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_address, this, true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_address, this, true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_address, this, true)
    }

    override fun initField(sectionId: String, fieldId: String) {
        super.initField(sectionId, fieldId)

        // Styling creates the country adapter, so it has to run before the autofill further down,
        // which selects the country through that adapter.
        customizeAllAddressFields(sectionId, fieldId)
        initInputValidators()

        //Set field placeholder
        if (Utils.isStringValid(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired))) {
            // The placeholder is looked up with mIsRequired, so settings can give required fields
            // different text. The title uses the field's text size, color and typeface, and is
            // aligned to END in RTL layouts.
            view_field_top_placeholder.textSize = mFieldTextSize.toFloat()
            view_field_top_placeholder.setTextColor(mFieldTextColor)
            view_field_top_placeholder.typeface = mFieldTextTypeface
            view_field_top_placeholder.text = Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)
            view_field_top_placeholder.visibility = View.VISIBLE
            view_field_top_placeholder.gravity = if (mIsRtl) Gravity.END else Gravity.START
        }

        //Check if the autocomplete option has been enabled and then activate the location icon
        if (Settings.getGbsettingsSectionsFieldsAutocompletiongeoloc(sectionId, fieldId) && Geocoder.isPresent()) {

            // The map-point icon is tinted with the configured button background color before it
            // is placed on the first address input.
            val autofillButtonColor = Settings.getGbsettingsSectionsFieldsGeolocbuttonbackgroundcolor(sectionId, fieldId)
            val locationDrawable = UiUtils.createColoredDrawable(DataManager.getVectorDrawableFromResource(R.drawable.maps_point_icon), autofillButtonColor)
            val onClickListener = OnClickListener {
                // A click passes true, so a user-triggered autofill that fails shows a toast or
                // the permission prompt.
                autoFillFields(true)
            }
            // In RTL layouts the button goes on the left indicator of the first address input,
            // otherwise on the right, so it stays at the line's end side.
            if (mIsRtl) {
                view_field_address_edittext.leftIndicator.setIcon(locationDrawable)
                view_field_address_edittext.leftIndicator.setOnClickListener(onClickListener)
            } else {
                view_field_address_edittext.rightIndicator.setIcon(locationDrawable)
                view_field_address_edittext.rightIndicator.setOnClickListener(onClickListener)
            }

            //We call auto fill, but this time without displaying error toasts
            autoFillFields(false)
        }

        // Display instructions
        if (Utils.isStringValid(mInstructions)) {
            // Instructions use the subtitle size, color and typeface rather than the field text
            // style, and are shown only when the text is valid.
            view_field_instructions.textSize = mFieldSubtitleSize.toFloat()
            view_field_instructions.setTextColor(mFieldSubtitleColor)
            view_field_instructions.typeface = mFieldSubtitleTypeface
            view_field_instructions.text = mInstructions
            view_field_instructions.visibility = View.VISIBLE
            view_field_instructions.gravity = if (mIsRtl) Gravity.END else Gravity.START
        }

        setupLayoutDirection()
    }

    /**
     * All five inputs get the same font setup, border and inner text colors and single-line mode;
     * only the hint differs, read per input from settings.
     */
    private fun customizeAllAddressFields(sectionID: String, fieldID: String) {
        // Location field
        view_field_address_edittext.initDefaultMaterialTextFont()
        view_field_address_edittext.setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
        view_field_address_edittext.editText.setTextColor(mFieldInsideTextColor)
        view_field_address_edittext.hint = Settings.getGbsettingsSectionsFieldsPlaceholderaddress(sectionID, fieldID)
        view_field_address_edittext.editText.setSingleLine(true)

        // Location field 2
        view_field_address2_edittext.initDefaultMaterialTextFont()
        view_field_address2_edittext.setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
        view_field_address2_edittext.editText.setTextColor(mFieldInsideTextColor)
        view_field_address2_edittext.hint = Settings.getGbsettingsSectionsFieldsPlaceholderaddress2(sectionID, fieldID)
        view_field_address2_edittext.editText.setSingleLine(true)

        // City field
        view_field_city_edittext.initDefaultMaterialTextFont()
        view_field_city_edittext.setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
        view_field_city_edittext.editText.setTextColor(mFieldInsideTextColor)
        view_field_city_edittext.hint = Settings.getGbsettingsSectionsFieldsPlaceholdercity(sectionID, fieldID)
        view_field_city_edittext.editText.setSingleLine(true)

        // State field
        view_field_state_edittext.initDefaultMaterialTextFont()
        view_field_state_edittext.setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
        view_field_state_edittext.editText.setTextColor(mFieldInsideTextColor)
        view_field_state_edittext.hint = Settings.getGbsettingsSectionsFieldsPlaceholderstate(sectionID, fieldID)
        view_field_state_edittext.editText.setSingleLine(true)

        // Postal code field
        view_field_postal_edittext.initDefaultMaterialTextFont()
        view_field_postal_edittext.setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
        view_field_postal_edittext.editText.setTextColor(mFieldInsideTextColor)
        view_field_postal_edittext.hint = Settings.getGbsettingsSectionsFieldsPlaceholderzipcode(sectionID, fieldID)
        view_field_postal_edittext.editText.setSingleLine(true)

        // Country spinner
        view_field_country_spinner.background = FormFactory.createFieldBackground(context, 0, mFieldBorderColor, true)
        view_field_country_spinner.minimumHeight = resources.getDimensionPixelSize(R.dimen.gb_edittext_hint_height)
        generateSpinnerElements(sectionID, fieldID)
        // The pre-draw listener removes itself on its first call and then sets the spinner's
        // layout height to the same dimension. This applies the height once, after layout has
        // produced params. Returning true lets that first frame draw.
        view_field_country_spinner.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                view_field_country_spinner.viewTreeObserver.removeOnPreDrawListener(this)
                val params = view_field_country_spinner.layoutParams
                params.height = resources.getDimensionPixelSize(R.dimen.gb_edittext_hint_height)
                view_field_country_spinner.layoutParams = params
                return true
            }
        })

    }

    private fun setupLayoutDirection() {
        view_field_address_edittext.setRTL(mIsRtl)
        view_field_address2_edittext.setRTL(mIsRtl)
        view_field_city_edittext.setRTL(mIsRtl)
        view_field_state_edittext.setRTL(mIsRtl)
        view_field_postal_edittext.setRTL(mIsRtl)
    }

    private fun initInputValidators() {
        // Validators are appended only for required fields, and never for the second address line.
        // This matches isFieldFilled, which also ignores that line.
        if (mIsRequired) {
            //Only activate validators if the field is required
            view_field_address_edittext.inputValidators.add(GBNotEmptyInputValidator<CharSequence>())
            view_field_city_edittext.inputValidators.add(GBNotEmptyInputValidator<CharSequence>())
            view_field_state_edittext.inputValidators.add(GBNotEmptyInputValidator<CharSequence>())
            view_field_postal_edittext.inputValidators.add(GBNotEmptyInputValidator<CharSequence>())
        }
    }

    private fun generateSpinnerElements(sectionID: String, fieldID: String) {
        mAdapter = FormsDrowpdownCustomAdapter(context, android.R.layout.simple_spinner_dropdown_item,
                LocalizedCountries.getInstance().countryNamesSorted, mFieldInsideTextColor, 16, null, true, mIsRtl)
        view_field_country_spinner.adapter = mAdapter

        // The default-country setting is used as a region code: a Locale with an empty language
        // and that country gives its display name in the device's default locale. For example, the
        // code "FR" under an English default gives "France", which is then looked up among the
        // adapter's names.
        val localesDefaultCountryDisplayName = Locale("", Settings.getGbsettingsSectionsFieldsDefaultcountry(sectionID, fieldID)).getDisplayCountry(Locale.getDefault())
        val position = mAdapter?.getPosition(localesDefaultCountryDisplayName)
        // A position of -1, or one at or past the spinner's count, leaves the spinner on its
        // initial selection.
        if (position!! > -1 && position < view_field_country_spinner.count) {
            view_field_country_spinner.setSelection(position)
        }
    }

    private fun getCountryCodeFromSelectedDropdown(): String {
        // Maps the selected display name back to its country code through LocalizedCountries and
        // lowercases it. This is the value sent as "country" in getFieldData.
        return LocalizedCountries.getInstance().getCodeByCountryName(mAdapter?.getItem(view_field_country_spinner.selectedItemPosition)).toLowerCase()
    }

    /**
     * To be called to auto fill all fields based on the localisation.
     * The boolean is used to define if toasts should or not be displayed in case of an error.
     * This boolean will be set to false in case we call it the first time, to avoid displaying
     * a toast if there is no localisation.
     * @param showMessages
     */
    private fun autoFillFields(showMessages: Boolean) {
        // The location service comes from the application context rather than this view's context.
        val locationManager = GBApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager

        try {
            // getLastKnownLocation returns only a cached fix and never requests a new one. GPS is
            // tried first and the network provider second, so autofill finds nothing if neither
            // has a stored location.
            var location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (location == null) {
                // No GPS location is available, fall back to the network provider
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }
            // With no location at all, the silent call from initField returns quietly, while a
            // button click shows the activate-geolocation toast.
            if (location == null) {
                if (showMessages) {
                    showErrorMessage()
                }
                return
            }
            val geocoder = Geocoder(GBApplication.getAppContext())
            try {
                // At most one result is requested, and only that first address is used.
                val addressList: List<Address> = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                if (addressList.isNotEmpty() && addressList[0] != null) {
                    val address = addressList[0]
                    fillFieldsWithAddress(address)
                } else {
                    if (showMessages) showErrorMessage()
                }
            } catch (exception: Exception) {
                GBLog.e(TAG, "Error while using geocoding", exception)
                if (showMessages) showErrorMessage()
                return
            }

        } catch (e: SecurityException) {
            // Location permission is not granted
            GBLog.e(TAG, "Location permission not granted")

            if (showMessages && GBGeolocModuleManager.getInstance().isModuleActivated) {
                (GBGeolocModuleManager.getInstance().bridgeImplementation as IGeolocModuleInterface).showToastForLocationPermission()
            }
        }
    }

    fun fillFieldsWithAddress(address: Address?) {
        //For each field, get the corresponding address data
        view_field_address_edittext.text = address?.getAddressLine(0)
        view_field_address2_edittext.text = address?.getAddressLine(1)
        view_field_city_edittext.text = address?.locality
        view_field_state_edittext.text = address?.adminArea
        view_field_postal_edittext.text = address?.postalCode

        //For the drowpdown, we apply a specific treatment
        val countryPosition = mAdapter?.getPosition(address?.countryName)
        if (countryPosition!! > -1 && countryPosition < view_field_country_spinner.count) {
            view_field_country_spinner.setSelection(countryPosition)
        }
    }

    fun showErrorMessage() {
        // The toast text comes from the localized strings and asks the user to activate
        // geolocation.
        Toast.makeText(context, Languages.getActivateGeolocation(), Toast.LENGTH_SHORT).show()
    }

    override fun refreshDisplayedContent() {
        // Re-apply the current text of each field to refresh its display
        view_field_address_edittext.text = view_field_address_edittext.text
        view_field_address2_edittext.text = view_field_address2_edittext.text
        view_field_city_edittext.text = view_field_city_edittext.text
        view_field_state_edittext.text = view_field_state_edittext.text
        view_field_postal_edittext.text = view_field_postal_edittext.text
    }

    /**
     * The field counts as filled only when the address, city, state and postal inputs are all
     * valid strings. The second address line and the country are not checked.
     */
    override fun isFieldFilled(): Boolean {
        return Utils.isStringValid(view_field_address_edittext.text)
                && Utils.isStringValid(view_field_city_edittext.text)
                && Utils.isStringValid(view_field_state_edittext.text)
                && Utils.isStringValid(view_field_postal_edittext.text)
    }

    /**
     * Only the five text inputs are cleared; the country dropdown keeps its current selection.
     */
    override fun cleanField() {
        view_field_address_edittext.clearText()
        view_field_address2_edittext.clearText()
        view_field_city_edittext.clearText()
        view_field_state_edittext.clearText()
        view_field_postal_edittext.clearText()
    }

    override fun animateFieldError() {
        // The whole field is shaken first, then every input, including the optional second address
        // line, shows its own error state.
        processErrorTranslateAnimationWithView(this)
        view_field_address_edittext.processFieldError()
        view_field_address2_edittext.processFieldError()
        view_field_city_edittext.processFieldError()
        view_field_state_edittext.processFieldError()
        view_field_postal_edittext.processFieldError()
    }

    override fun getFieldData(): String {
        // Values are passed in input order, followed by the lowercase country code from the
        // dropdown.
        return formatToJson(
                view_field_address_edittext.text,
                view_field_address2_edittext.text,
                view_field_city_edittext.text,
                view_field_state_edittext.text,
                view_field_postal_edittext.text,
                getCountryCodeFromSelectedDropdown())
    }

    fun formatToJson(address: String, address2: String, city: String, state: String, zipCode: String, country : String) : String{
        // The result is a bare "id":{...} member with no outer braces, meant to be embedded in a
        // larger JSON object. For example, with mId "shipping" and city "Paris" it reads
        // "shipping":{"address":"…","address2":"…","city":"Paris",…,"country":"fr"}.
        return "\"" + mId + "\":{" +
                getKeyValueJsonFormatted("address", address) + "," +
                getKeyValueJsonFormatted("address2", address2) + "," +
                getKeyValueJsonFormatted("city", city) + "," +
                getKeyValueJsonFormatted("state", state) + "," +
                getKeyValueJsonFormatted("zipCode", zipCode) +","+
                getKeyValueJsonFormatted("country", country)+"}"
    }

    fun getKeyValueJsonFormatted(key : String, value: String) : String {
       // Only the value goes through cleanQuotes from the parent class; the key is written exactly
       // as given.
       return "\""  + key + "\":\"" + cleanQuotes(value)+ "\""
    }

    override fun isRegexOK(): Boolean {
        // The address field has no regex check, so its validity rests on the input validators and
        // isFieldFilled.
        return true
    }
}
