/*
 * Holds the LiveData that a checkout address form fills from the backend through
 * CommerceRepository: the countries, the states of the chosen country, and the state detected for
 * a zip code. The country code comes from matching the country dropdown's selected position
 * against the loaded countries list, so the dropdown must list the countries in that list's order.
 * Both the states request and the zip detection start from that code. With no countries loaded or
 * no option selected, the code is empty: states are then cleared and zip detection is skipped.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import androidx.lifecycle.MutableLiveData;
import com.nexolife.nancyamancio.GBCommerceModule.R;
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.users.data.GBCustomerAddress;
import java.util.Collections;
import java.util.List;

/**
 * The base of the address forms: the countries and the states of the chosen country from the
 * backend, the state the backend finds for a zip code, and the form's address and order.
 */
public class CommerceCheckoutBaseUserFormView extends RelativeLayout {

    /** Quiet time after the last edit before the form is sent, in milliseconds. */
    public static final long TIME_TO_UPDATE_MULTIPLE = 1000L;

    protected final MutableLiveData<List<GBGeoRegion>> mStatesLiveData = new MutableLiveData<>();
    protected final MutableLiveData<List<GBGeoRegion>> mCountriesLiveData = new MutableLiveData<>();
    protected final MutableLiveData<String> mAutoDetectedStateLiveData = new MutableLiveData<>();
    /**
     * Bound to the main looper, so runnables posted to it run on the UI thread.
     */
    protected final Handler mUpdateDelayHandler = new Handler(Looper.getMainLooper());
    protected CommerceCheckoutViewModel mViewModel;
    public MutableLiveData<GBCustomerAddress> mUserFormDataLiveData = new MutableLiveData<>();
    /**
     * Unlike the LiveData fields above, this one is not created here and stays null until
     * assigned.
     */
    protected MutableLiveData<GBOrder> mOrderLiveData;

    public CommerceCheckoutBaseUserFormView(Context context) {
        super(context);
    }

    public CommerceCheckoutBaseUserFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommerceCheckoutBaseUserFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MutableLiveData<GBCustomerAddress> getMUserFormDataLiveData() {
        return mUserFormDataLiveData;
    }

    /** Looks up the state of each new zip code. */
    protected TextWatcher onTextWatchForAutocompletion() {
        return new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Fires after every edit, deletions included; autoDetectState drops zips that are not
            // valid.
            @Override public void afterTextChanged(Editable s) {
                autoDetectState(s.toString());
            }
        };
    }

    protected void generateCountriesElements() {
        // The repository delivers the result into mCountriesLiveData, which
        // getCountryCodeFromSelectedDropdown indexes into.
        CommerceRepository.getInstance().loadCountries(mCountriesLiveData);
    }

    /** Loads the states of the selected country; a form without a country has none. */
    protected void requestStatesForSelectedDropdown() {
        String countryCode = getCountryCodeFromSelectedDropdown();
        if (countryCode.isEmpty()) {
            // An empty list rather than null, so observers see the states cleared when no country
            // is chosen.
            mStatesLiveData.setValue(Collections.emptyList());
        } else {
            CommerceRepository.getInstance().loadStates(countryCode, mStatesLiveData);
        }
    }

    protected String getCountryCodeFromSelectedDropdown() {
        GBProfileDropdown dropdown = findViewById(R.id.view_dropdown_country_field);
        List<GBGeoRegion> countries = mCountriesLiveData.getValue();
        // Example: before the countries arrive, the code is empty even if the dropdown already
        // shows a selection.
        if (countries == null || !dropdown.hasOptionSelected()) {
            return "";
        }
        // The spinner position indexes the countries list directly; position 2 gives the third
        // country, and a position past the list's end throws IndexOutOfBoundsException.
        return countries.get(dropdown.getSpinner().getSelectedItemPosition()).getCountryCode();
    }

    protected void autoDetectState(String zip) {
        String countryCode = getCountryCodeFromSelectedDropdown();
        // No lookup runs without a valid zip and a country; the previously detected state then
        // stays in mAutoDetectedStateLiveData.
        if (Utils.isStringValid(zip) && !countryCode.isEmpty()) {
            // The zip is trimmed, so surrounding spaces do not change what the backend is asked
            // for.
            CommerceRepository.getInstance().detectState(countryCode, zip.trim(), mAutoDetectedStateLiveData);
        }
    }
}
