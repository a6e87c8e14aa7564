package com.obvizo.v2.commerce.core.checkout.fastcheckout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData;
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel;
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod;
import com.obvizo.v2.core.users.data.GBCustomerAddress;

/**
 * The one-page checkout: the shipping form comes first (the billing address is the same unless
 * the buyer says otherwise), and the buyer picks a shipping type before its methods.
 */
public class FastCheckoutViewModel extends CommerceCheckoutViewModel {

    private final MutableLiveData<GBShippingMethod.ShippingType> mShippingTypeSelected = new MutableLiveData<>();
    private final LiveData<Companion.ReadyToPayState> mReadyToPayStateLive = Transformations.map(getMOrderLiveData(),
            order -> isReadyToPay() ? Companion.ReadyToPayState.READY : Companion.ReadyToPayState.NOT_READY);

    public MutableLiveData<GBShippingMethod.ShippingType> getMShippingTypeSelected() {
        return mShippingTypeSelected;
    }

    public LiveData<Companion.ReadyToPayState> getMReadyToPayStateLive() {
        return mReadyToPayStateLive;
    }

    public GBCustomerAddress generateDefaultCustomerAddress() {
        GBCustomerAddress address = new GBCustomerAddress();
        if (getMCommerceBaseInfosLiveData().getValue() != null && getMCommerceBaseInfosLiveData().getValue().commerce_address != null) {
            address.country = getMCommerceBaseInfosLiveData().getValue().commerce_address.country;
        }
        return address;
    }

    /** The shipping address carries the guest's email, and is the billing one too unless that differs. */
    @Override
    public void updateShippingAddress(GBCustomerAddress address) {
        CommerceCheckoutSignupData signup = getSignupLiveData().getValue();
        if (address != null && signup != null && signup.getEmail() != null) address.email = signup.getEmail();
        if (address != null && !Boolean.TRUE.equals(getMShippingFormDiffersFromBilling().getValue())) {
            address.toUpdateOnServer = false;
            getMBillingUserForm().setValue(address);
        }
        super.updateShippingAddress(address);
    }
}
