package com.obvizo.v2.commerce.core.checkout.data;

import android.net.Uri;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.CommerceAPITask;
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager;
import com.obvizo.v2.commerce.module.payment.stripe.GBStripeCardService;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo.PaymentType;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomer;
import com.obvizo.v2.core.users.data.GBCustomerAddress;
import com.obvizo.v2.core.users.data.GBCustomerSource;
import com.obvizo.v2.core.users.data.GBCustomerStripeData;
import com.obvizo.v2.payment.paypal.core.data.PaypalPaymentAPIManager;
import com.stripe.android.model.Card;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The checkout of a section: the order the backend builds from the bag, the address forms and
 * the guest's data. Every checkout view of the activity shares it through the section id.
 */
public class CommerceCheckoutViewModel extends ViewModel {

    private static final String ORDER = "checkout/%s/order/";
    private static final String ORDER_UPDATE = "checkout/%s/order/update/";
    private static final String ORDER_ADDRESSES = "checkout/%s/order/addresses/";
    private static final String ORDER_COUPON = "checkout/%s/order/coupon/";
    private static final String ORDER_SHIPPING_METHOD = "checkout/%s/order/shippingmethod/";
    private static final String SHIPPING_METHOD_SLOTS = "checkout/%s/order/shippingmethod/%s/slots/";
    private static final String ORDER_DELIVERY_SLOT = "checkout/%s/order/deliveryslot/";
    private static final String ORDER_PAY = "payment/%s/order/%s/pay/";
    private static final String MERCADOPAGO_START = "payment/%s/order/%s/mercadopago/start/";

    private static final Gson GSON = new Gson();

    private final MutableLiveData<GBOrder> mOrderLiveData = new MutableLiveData<>();
    private final MutableLiveData<GBCustomerAddress> mBillingUserForm = new MutableLiveData<>();
    private final MutableLiveData<GBCustomerAddress> mShippingUserForm = new MutableLiveData<>();
    private final MutableLiveData<CommerceCheckoutSignupData> mSignupLiveData = new MutableLiveData<>(new CommerceCheckoutSignupData());
    private final MutableLiveData<Boolean> mDisplayFormErrors = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> mShippingFormDiffersFromBilling = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> mIsCreateAccountActive = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> mIsFormEditing = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>(false);
    private final MutableLiveData<String> mErrorMessageLiveData = new MutableLiveData<>();
    private final MutableLiveData<CommerceCheckoutPaymentMethod> mPaymentMethodLiveData = new MutableLiveData<>(new CommerceCheckoutPaymentMethod());
    private final MutableLiveData<List<GBDeliverySlots>> mOrderDeliverySlotsLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> mOrderShippingMethodIdLiveData = new MutableLiveData<>();
    private final MutableLiveData<GBDeliverySlots> mSelectedDeliverySlot = new MutableLiveData<>();
    /** The method whose slots were last loaded. */
    private String mSlotsMethodId;
    private final MutableLiveData<GBCustomerStripeData> mStripeData = new MutableLiveData<>();
    private final MutableLiveData<Card> mScannedCreditCard = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mIsOneClickAbleToDisplay = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> mIsOneClickEnabledLiveData = new MutableLiveData<>();
    private final MutableLiveData<GBPaymentResponse> mPaymentResponseLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> mMercadoPagoCheckoutUrl = new MutableLiveData<>();
    private final MutableLiveData<String> mPaypalApprovalUrl = new MutableLiveData<>();
    private OnCheckoutViewCallback mOnCheckoutViewCallback;
    private String mSectionId;
    private boolean mSaveCreditCard;
    private boolean mTermsAccepted;

    /** Kotlin-style holder of the fast checkout's readiness to pay. */
    public static final class Companion {
        public enum ReadyToPayState { READY, NOT_READY }
    }

    /** What the checkout screen does for the card form's buttons. */
    public interface OnCheckoutViewCallback {
        void onScanCardClick();

        void onDisplayModifyCardClick();
    }

    public MutableLiveData<GBOrder> getMOrderLiveData() {
        return mOrderLiveData;
    }

    public LiveData<GBCommerceBaseInfos> getMCommerceBaseInfosLiveData() {
        return CommerceRepository.getInstance().getCommerceInfos();
    }

    public MutableLiveData<GBCustomerAddress> getMBillingUserForm() {
        return mBillingUserForm;
    }

    public MutableLiveData<GBCustomerAddress> getMShippingUserForm() {
        return mShippingUserForm;
    }

    public MutableLiveData<CommerceCheckoutSignupData> getSignupLiveData() {
        return mSignupLiveData;
    }

    /** Set to true to have the forms show their first error. */
    public MutableLiveData<Boolean> getMDisplayFormErrors() {
        return mDisplayFormErrors;
    }

    public MutableLiveData<Boolean> getMShippingFormDiffersFromBilling() {
        return mShippingFormDiffersFromBilling;
    }

    /** Whether the guest asked for an account with the order. */
    public MutableLiveData<Boolean> getMIsCreateAccountActive() {
        return mIsCreateAccountActive;
    }

    /** True while a form holds edits not yet handed over. */
    public LiveData<Boolean> getMIsFormEditing() {
        return mIsFormEditing;
    }

    /** True while a payment is under way. */
    public MutableLiveData<Boolean> getMIsLoading() {
        return mIsLoading;
    }

    /** The text of the last error the backend gave. */
    public LiveData<String> getMErrorMessageLiveData() {
        return mErrorMessageLiveData;
    }

    public LiveData<CommerceCheckoutPaymentMethod> getMPaymentMethodLiveData() {
        return mPaymentMethodLiveData;
    }

    /** The slots of the order's shipping method, posted once they are loaded for a new method. */
    public LiveData<List<GBDeliverySlots>> getOrderDeliverySlotsLiveData() {
        return mOrderDeliverySlotsLiveData;
    }

    /** The order's shipping method id, posted after its slots. */
    public LiveData<String> getOrderShippingMethodIdLiveData() {
        return mOrderShippingMethodIdLiveData;
    }

    public String getOrderShippingMethodId() {
        GBOrder order = mOrderLiveData.getValue();
        return order == null ? null : order.getShippingMethodId();
    }

    /** The slot chosen on screen (the order's slot, once the slots are loaded). */
    public LiveData<GBDeliverySlots> getMSelectedDeliverySlot() {
        return mSelectedDeliverySlot;
    }

    public void changeShippingMethodSelection(String id) {
        Map<String, Object> body = new HashMap<>();
        body.put("shippingMethodId", id);
        request(ORDER_SHIPPING_METHOD, Request.Method.POST, body, this::setOrder);
    }

    /** Sends the chosen slot; the slots are posted again so that the dropdowns show the order's slot. */
    public void updateDeliverySlotSelection(GBDeliverySlots slot) {
        mSelectedDeliverySlot.setValue(slot);
        Map<String, Object> body = new HashMap<>();
        body.put("slot", slot);
        request(ORDER_DELIVERY_SLOT, Request.Method.POST, body, order -> {
            setOrder(order);
            mOrderDeliverySlotsLiveData.setValue(mOrderDeliverySlotsLiveData.getValue());
        });
    }

    /** A new order; when its shipping method changed, that method's slots are loaded. */
    private void setOrder(GBOrder order) {
        mOrderLiveData.setValue(order);
        updateOneClick();
        String methodId = order.getShippingMethodId();
        if (methodId == null || methodId.equals(mSlotsMethodId)) return;
        mSlotsMethodId = methodId;
        Type slotsType = new TypeToken<List<GBDeliverySlots>>() {}.getType();
        this.<List<GBDeliverySlots>>request(CommerceAPIUrlHelper.getCommerceApiUrl(SHIPPING_METHOD_SLOTS, methodId), Request.Method.GET, null, slotsType, slots -> {
            mSelectedDeliverySlot.setValue(order.getShippingMethod() == null ? null : order.getShippingMethod().getSelectedDeliverySlot());
            mOrderDeliverySlotsLiveData.setValue(slots);
            mOrderShippingMethodIdLiveData.setValue(methodId);
        });
    }

    /** Applies a promo code to the order; an empty code removes it. */
    public void applyCoupon(String code) {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        request(ORDER_COUPON, Request.Method.POST, body, this::setOrder);
    }

    public void updateTermsOfService(boolean accepted) {
        mTermsAccepted = accepted;
        // The payment block re-reads isReadyToPay on each post of the payment choice.
        mPaymentMethodLiveData.setValue(mPaymentMethodLiveData.getValue());
    }

    /**
     * Ready once the order has a billing address, no form is being edited, for a guest the terms are
     * accepted, and a card payment has a whole card or a saved one.
     */
    public boolean isReadyToPay() {
        GBOrder order = mOrderLiveData.getValue();
        CommerceCheckoutPaymentMethod method = mPaymentMethodLiveData.getValue();
        return order != null && order.getBillingAddress() != null && !Boolean.TRUE.equals(mIsLoading.getValue())
                && !Boolean.TRUE.equals(mIsFormEditing.getValue()) && (mTermsAccepted || GBApiUserManager.instance().isLoggedIn())
                && (method.getSelectedPaymentMethod() != PaymentType.STRIPE || method.getCard() != null || method.getCustomerSource() != null);
    }

    /** The backend's reply to a paid order, for the screen to confirm. */
    public LiveData<GBPaymentResponse> getMPaymentResponseLiveData() {
        return mPaymentResponseLiveData;
    }

    /** The MercadoPago page of the order's payment, for the screen to open. */
    public LiveData<String> getMMercadoPagoCheckoutUrl() {
        return mMercadoPagoCheckoutUrl;
    }

    /** PayPal's approval page of the order's payment, for the screen to open. */
    public LiveData<String> getMPaypalApprovalUrl() {
        return mPaypalApprovalUrl;
    }

    public LiveData<GBCustomerStripeData> getMStripeData() {
        return mStripeData;
    }

    public LiveData<Card> getMScannedCreditCard() {
        return mScannedCreditCard;
    }

    /** True while the customer's saved card can pay the order in one click. */
    public LiveData<Boolean> getMIsOneClickAbleToDisplay() {
        return mIsOneClickAbleToDisplay;
    }

    /** Whether the one-click payment may run now (the order is ready); null while it can't be offered. */
    public LiveData<Boolean> getMIsOneClickEnabledLiveData() {
        return mIsOneClickEnabledLiveData;
    }

    public OnCheckoutViewCallback getOnCheckoutViewCallback() {
        return mOnCheckoutViewCallback;
    }

    public void setOnCheckoutViewCallback(OnCheckoutViewCallback callback) {
        mOnCheckoutViewCallback = callback;
    }

    /** The service picked, by its name; a card typed or saved before is kept. */
    public void changePaymentMethodSelection(String serviceName) {
        CommerceCheckoutPaymentMethod method = mPaymentMethodLiveData.getValue();
        method.setSelectedPaymentMethod(PaymentType.fromServiceName(serviceName));
        mPaymentMethodLiveData.setValue(method);
    }

    public void updatePaymentCard(Card card) {
        CommerceCheckoutPaymentMethod method = mPaymentMethodLiveData.getValue();
        method.setCard(card);
        method.setCustomerSource(null);
        mPaymentMethodLiveData.setValue(method);
    }

    public void updatePaymentCard(GBCustomerSource source) {
        CommerceCheckoutPaymentMethod method = mPaymentMethodLiveData.getValue();
        method.setCard(null);
        method.setCustomerSource(source);
        mPaymentMethodLiveData.setValue(method);
    }

    /** A card read by the scanner, for the card form to show. */
    public void onCardScanned(Card card) {
        mScannedCreditCard.postValue(card);
    }

    public void removePaymentCard() {
        updatePaymentCard((Card) null);
    }

    /** Modify: the saved card gives way to the card fields, and to a card typed there; the app forgets it until the customer is loaded again. */
    public void modifyPaymentCard() {
        GBCustomer customer = GBAppUser.instance().getCustomer();
        if (customer != null) {
            customer.setStripeData(null);
            GBAppUser.instance().setCustomer(customer);
        }
        mStripeData.setValue(null);
        removePaymentCard();
        updateOneClick();
    }

    /** One click needs the card service, offered for the order, and the customer's saved card. */
    private void updateOneClick() {
        GBOrder order = mOrderLiveData.getValue();
        boolean able = order != null && GBPaymentStripeModuleManager.getInstance().isModuleActivated()
                && order.getAvailablePaymentMethods().getServices().contains(PaymentType.STRIPE)
                && mStripeData.getValue() != null && mStripeData.getValue().getDefaultCustomerSource() != null;
        mIsOneClickAbleToDisplay.setValue(able);
        mIsOneClickEnabledLiveData.setValue(able ? isReadyToPay() : null);
    }

    public void updateSaveCreditCard(boolean save) {
        mSaveCreditCard = save;
    }

    /**
     * The pay action: the forms show their errors, a guest's wanted account is created, then a
     * guest must have accepted the terms, and the chosen service pays once the order is ready.
     */
    public void startPaymentFlow() {
        mDisplayFormErrors.setValue(true);
        signUpIfWanted(() -> {
            if (!mTermsAccepted && !GBApiUserManager.instance().isLoggedIn()) {
                showPaymentError(Languages.getShopErrorTermsRequired());
            } else if (isReadyToPay()) {
                executePayment(mPaymentMethodLiveData.getValue().getSelectedPaymentMethod());
            }
        });
    }

    /**
     * A guest gets an account when the shop takes no guest orders, or when they asked for one,
     * once their email and password are valid; they are then logged in, and the payment goes on.
     */
    private void signUpIfWanted(Runnable then) {
        GBCommerceBaseInfos infos = getMCommerceBaseInfosLiveData().getValue();
        CommerceCheckoutSignupData signup = mSignupLiveData.getValue();
        boolean wanted = infos != null && (!infos.guest_order_enabled || Boolean.TRUE.equals(mIsCreateAccountActive.getValue()));
        if (!wanted || GBApiUserManager.instance().isLoggedIn()) {
            then.run();
            return;
        }
        if (!signup.isEmailValid() || !signup.isPasswordValid()) return;
        GBApiUserManager.instance().signUp(signup.getEmail(), signup.getPassword(), response -> {
            if (response.hasErrorData()) {
                String key = response.getErrorResponse().getErrorLanguageVar();
                mErrorMessageLiveData.setValue(Languages.getLanguageString(key, key));
            } else if (response.isSuccess()) {
                then.run();
            }
        });
    }

    /**
     * Pays the order with the service. MercadoPago and PayPal are paid on their pages, which send
     * the buyer back to the payment return URL of the section. Cards and wallets go through services that are
     * stand-ins here: they cannot pay.
     */
    public void executePayment(PaymentType type) {
        GBOrder order = mOrderLiveData.getValue();
        if (order == null) return;
        if (type == PaymentType.SANDBOX || type == PaymentType.OFFLINE) {
            Map<String, Object> body = new HashMap<>();
            body.put("service", type.getServiceName());
            pay(CommerceAPIUrlHelper.getCommerceApiUrl(ORDER_PAY, order.getId()), body, mPaymentResponseLiveData::setValue);
        } else if (type == PaymentType.MERCADO_PAGO) {
            Map<String, Object> body = new HashMap<>();
            body.put("back_url", CommerceAPIUtils.getCommercePaymentBaseUrl() + "?sectionId=" + mSectionId);
            pay(CommerceAPIUrlHelper.getCommerceApiUrl(MERCADOPAGO_START, order.getId()), body, start -> mMercadoPagoCheckoutUrl.setValue(start.getCheckoutUrl()));
        } else if (type == PaymentType.PAYPAL) {
            mIsLoading.setValue(true);
            PaypalPaymentAPIManager.INSTANCE.payOrderPaypal(order.getId(), mSectionId, paymentListener(start -> mPaypalApprovalUrl.setValue(start.getCheckoutUrl())));
        } else if (type == PaymentType.STRIPE || type == PaymentType.CB_ONECLICK) {
            // The card service turns the card, or the saved one, into the token the backend charges.
            CommerceCheckoutPaymentMethod method = mPaymentMethodLiveData.getValue();
            String token = GBStripeCardService.createToken(method.getCard(), method.getCustomerSource());
            if (token == null) {
                showPaymentError(Languages.getShopErrorPaymentFailed());
                return;
            }
            Map<String, Object> body = new HashMap<>();
            body.put("service", PaymentType.STRIPE.getServiceName());
            body.put("token", token);
            body.put("saveCard", mSaveCreditCard && method.getCard() != null);
            pay(CommerceAPIUrlHelper.getCommerceApiUrl(ORDER_PAY, order.getId()), body, mPaymentResponseLiveData::setValue);
        } else {
            showPaymentError(Languages.getShopErrorPaymentFailed());
        }
    }

    /** Executes the PayPal payment the buyer approved: PayPal's return URL carries its payment and payer ids. */
    public void executePaypalPayment(String returnUrl) {
        Uri url = Uri.parse(returnUrl);
        mIsLoading.setValue(true);
        PaypalPaymentAPIManager.INSTANCE.postPaypalExecutePayment(url.getQueryParameter("orderId"), url.getQueryParameter("PayerID"),
                url.getQueryParameter("paymentId"), paymentListener(mPaymentResponseLiveData::setValue));
    }

    /** A payment request: loading meanwhile. */
    private void pay(String url, Map<String, Object> body, Listener<GBPaymentResponse> listener) {
        mIsLoading.setValue(true);
        GBThreadPoolExecutor.instance().execute(new CommerceAPITask<GBPaymentResponse>(json(body), paymentListener(listener), url, Request.Method.POST, url, GBPaymentResponse.class));
    }

    /** The end of a payment request: a failed payment or an error is shown in the banner. */
    private CommerceAPIManagerListener<GBPaymentResponse> paymentListener(Listener<GBPaymentResponse> listener) {
        return response -> {
            mIsLoading.setValue(false);
            if (response.isSuccess() && response.getDataResponse().getStatus() != GBPaymentResponse.PaymentStatus.FAILED) {
                listener.onResponse(response.getDataResponse());
            } else {
                showPaymentError(Languages.getLanguageString(response.hasErrorData() ? response.getErrorResponse().getErrorLanguageVar() : null,
                        Languages.getShopErrorPaymentFailed()));
            }
        };
    }

    private void showPaymentError(String message) {
        BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId,
                new BannerMessageManager.BannerMessageData(message, BannerMessageManager.InfoBannerType.ORANGE_WARNING));
    }

    public void changeEditingFormState(boolean editing) {
        mIsFormEditing.setValue(editing);
    }

    /**
     * Loads the shop settings, then (for a logged-in user) the customer, then the order, so that an
     * order always comes with the current settings. The forms start from the order's addresses.
     */
    public void loadCheckout(String sectionId) {
        mSectionId = sectionId;
        CommerceRepository.getInstance().loadCommerceInfos(() -> {
            if (GBApiUserManager.instance().isLoggedIn()) GBApiUserManager.instance().loadCustomer(this::loadOrder);
            else loadOrder();
        });
    }

    private void loadOrder() {
        request(ORDER, Request.Method.GET, null, order -> {
            GBCustomer customer = GBApiUserManager.instance().isLoggedIn() ? GBAppUser.instance().getCustomer() : null;
            mStripeData.setValue(customer == null ? null : customer.getStripeData());
            mBillingUserForm.setValue(order.getBillingAddress());
            mShippingUserForm.setValue(order.getShippingAddress());
            setOrder(order);
        });
    }

    public void updateBillingAddress(GBCustomerAddress address) {
        address.toUpdateOnServer = false;
        sendAddresses();
    }

    public void updateShippingAddress(GBCustomerAddress address) {
        if (address != null) address.toUpdateOnServer = false;
        sendAddresses();
    }

    /** Sends the addresses again, after the shipping form was turned on or off. */
    public void refreshFormAddresses() {
        sendAddresses();
    }

    /**
     * Sends the billing address, and the shipping address when it differs (else the billing one
     * again). The phone typed meanwhile, kept on the local order, is sent after.
     */
    private void sendAddresses() {
        GBCustomerAddress billing = mBillingUserForm.getValue();
        if (billing == null) return;
        boolean differs = Boolean.TRUE.equals(mShippingFormDiffersFromBilling.getValue());
        GBCustomerAddress shipping = differs && mShippingUserForm.getValue() != null ? mShippingUserForm.getValue() : billing;
        Map<String, Object> body = new HashMap<>();
        body.put("billingAddress", billing);
        body.put("shippingAddress", shipping);
        body.put("shippingDiffers", differs);
        GBOrder local = mOrderLiveData.getValue();
        String phone = local == null ? null : local.getPhone();
        request(ORDER_ADDRESSES, Request.Method.POST, body, order -> {
            boolean phoneChanged = phone != null && !phone.equals(order.getPhone());
            if (phoneChanged) order.setPhone(phone);
            setOrder(order);
            if (phoneChanged) updateOrder();
        });
    }

    /** Sends the order's own fields; the order is no longer waiting to be sent. */
    public void updateOrder() {
        GBOrder order = mOrderLiveData.getValue();
        if (order == null) return;
        order.setToUpdateOnServer(false);
        Map<String, Object> body = new HashMap<>();
        body.put("phone", order.getPhone());
        body.put("company", order.getCompany());
        body.put("vatNumber", order.getVatNumber());
        body.put("customerNote", order.getCustomerNote());
        body.put("firstName", order.getFirstName());
        body.put("lastName", order.getLastName());
        request(ORDER_UPDATE, Request.Method.POST, body, this::setOrder);
    }

    private void request(String path, int method, Map<String, Object> body, Listener<GBOrder> listener) {
        request(CommerceAPIUrlHelper.getCommerceApiUrl(path), method, body, GBOrder.class, listener);
    }

    private static JSONObject json(Map<String, Object> body) {
        try {
            return body == null ? null : new JSONObject(GSON.toJson(body));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private <T> void request(String url, int method, Map<String, Object> body, Type type, Listener<T> listener) {
        GBThreadPoolExecutor.instance().execute(new CommerceAPITask<T>(json(body), response -> {
            if (response.isSuccess()) {
                listener.onResponse(response.getDataResponse());
            } else if (response.hasErrorData()) {
                String key = response.getErrorResponse().getErrorLanguageVar();
                mErrorMessageLiveData.setValue(Languages.getLanguageString(key, key));
            }
        }, url, method, url, type));
    }

    private interface Listener<T> {
        void onResponse(T data);
    }
}
