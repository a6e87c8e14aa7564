/*
 * Keeps one process-wide JSON table of UI texts and hands out its entries by key. init replaces
 * the table, and every named getter goes through get and getLanguageString. So a key that is
 * absent, or any lookup made before init runs, yields an empty string rather than null or an
 * exception. Only getPasswordLengthError changes the text it finds, by filling in a placeholder,
 * while the others return the entry as stored.
 */
package com.obvizo.v2.core.data.languages;

import org.json.JSONObject;

/** The UI texts, read from the "languages" table of the settings asset. */
public class Languages {

    /**
     * Starts as an empty table rather than null, so getLanguageString can call has safely even
     * before init has run.
     */
    private static JSONObject sStrings = new JSONObject();

    /**
     * Swaps the whole table in one assignment, so keys from an earlier table do not survive a
     * second call.
     */
    public static void init(JSONObject strings) {
        // A null argument leaves an empty table rather than a null one that would make every later
        // lookup fail.
        sStrings = strings == null ? new JSONObject() : strings;
    }

    public static String getLanguageString(String key, String defaultValue) {
        // A null key or a key missing from the table gives defaultValue. For a present key,
        // optString turns a non-string value into text, so 3 becomes "3". A key present with a
        // JSON null value gives whatever optString returns, not defaultValue.
        return key != null && sStrings.has(key) ? sStrings.optString(key) : defaultValue;
    }

    private static String get(String key) {
        // Using "" as the default means every getter below returns an empty string, never null,
        // for a missing key.
        return getLanguageString(key, "");
    }

    /**
     * Each getter looks up the key exactly as it is spelled in its string. If a key is renamed in
     * the table but not here, that getter quietly returns an empty text rather than failing.
     */
    public static String getCommerceBagCheckout() {
        return get("commerceBagCheckout");
    }

    public static String getCommerceBagSeeBag() {
        return get("commerceBagSeeBag");
    }

    public static String getCommerceBagSubtotal() {
        return get("commerceBagSubtotal");
    }

    public static String getCommerceBagQuantity() {
        return get("commerceBagQuantity");
    }

    public static String getCommerceBagOutOfStock() {
        return get("commerceBagOutOfStock");
    }

    public static String getActivateGeolocation() {
        return get("activateGeolocation");
    }

    public static String getFormSend() {
        return get("formSend");
    }

    public static String getFormChooseFile() {
        return get("formChooseFile");
    }

    public static String getFormSent() {
        return get("formSent");
    }

    public static String getFormError() {
        return get("formError");
    }

    public static String getCommerceQuickBuyAddToCart() {
        return get("commerceQuickBuyAddToCart");
    }

    public static String getCommerceQuickBuyLayerTitle() {
        return get("commerceQuickBuyLayerTitle");
    }

    public static String getAccessibilityCommerceClosePopupButton() {
        return get("accessibilityCommerceClosePopupButton");
    }

    public static String getCommerceQuantityCustomTitle() {
        return get("commerceQuantityCustomTitle");
    }

    public static String getCommerceCheckoutPaymentConfirmTitle() {
        return get("commerceCheckoutPaymentConfirmTitle");
    }

    public static String getCommerceCheckoutPaymentConfirmSubtitle() {
        return get("commerceCheckoutPaymentConfirmSubtitle");
    }

    public static String getCommerceCheckoutPaymentConfirmText() {
        return get("commerceCheckoutPaymentConfirmText");
    }

    public static String getCommerceCheckoutPaymentConfirmReturnHomeButton() {
        return get("commerceCheckoutPaymentConfirmReturnHomeButton");
    }

    public static String getCommerceCheckoutOfllinePaymentConfirmText() {
        return get("commerceCheckoutOfllinePaymentConfirmText");
    }

    public static String getCommerceCheckoutPaymentLoading() {
        return get("commerceCheckoutPaymentLoading");
    }

    public static String getShopErrorPaymentFailed() {
        return get("shopErrorPaymentFailed");
    }

    public static String getCommerceCheckoutDetails() {
        return get("commerceCheckoutDetails");
    }

    public static String getCommerceCheckoutShippingifferent() {
        return get("commerceCheckoutShippingifferent");
    }

    public static String getShopFirstName() {
        return get("shopFirstName");
    }

    public static String getShopLastName() {
        return get("shopLastName");
    }

    public static String getEmail() {
        return get("email");
    }

    public static String getShopCompany() {
        return get("shopCompany");
    }

    public static String getShopVatNumber() {
        return get("shopVatNumber");
    }

    public static String getShopPhoneNumber() {
        return get("shopPhoneNumber");
    }

    public static String getAddress() {
        return get("address");
    }

    public static String getAddressLine2() {
        return get("addressLine2");
    }

    public static String getPostalOrZipCode() {
        return get("postalOrZipCode");
    }

    public static String getCity() {
        return get("city");
    }

    public static String getCountry() {
        return get("country");
    }

    public static String getStateOrRegion() {
        return get("stateOrRegion");
    }

    public static String getShopErrorFirstnameRequired() {
        return get("shopErrorFirstnameRequired");
    }

    public static String getShopErrorLastnameRequired() {
        return get("shopErrorLastnameRequired");
    }

    public static String getShopErrorEmailRequired() {
        return get("shopErrorEmailRequired");
    }

    public static String getShopErrorFieldRequired() {
        return get("shopErrorFieldRequired");
    }

    public static String getCommerceCheckoutCustomerNote() {
        return get("commerceCheckoutCustomerNote");
    }

    public static String getCommerceCheckoutCustomerNotePlaceholder() {
        return get("commerceCheckoutCustomerNotePlaceholder");
    }

    public static String getCommerceCheckoutOrderSubtotal() {
        return get("commerceCheckoutOrderSubtotal");
    }

    public static String getCommerceCheckoutOrderShipping() {
        return get("commerceCheckoutOrderShipping");
    }

    public static String getCommerceCheckoutOrderShippingTaxIncl() {
        return get("commerceCheckoutOrderShippingTaxIncl");
    }

    public static String getCommerceCheckoutFree() {
        return get("commerceCheckoutFree");
    }

    public static String getCommerceCheckoutTaxesIncluded() {
        return get("commerceCheckoutTaxesIncluded");
    }

    public static String getCommerceCheckoutTaxesExcluded() {
        return get("commerceCheckoutTaxesExcluded");
    }

    public static String getCommerceCheckoutPromotionLabel() {
        return get("commerceCheckoutPromotionLabel");
    }

    public static String getCommerceCheckoutTotal() {
        return get("commerceCheckoutTotal");
    }

    public static String getCommerceCheckoutTerms() {
        return get("commerceCheckoutTerms");
    }

    public static String getCommerceCheckoutTermsLogged() {
        return get("commerceCheckoutTermsLogged");
    }

    public static String getCommerceCheckoutProceed() {
        return get("commerceCheckoutProceed");
    }

    public static String getCommerceCheckoutValidateOrder() {
        return get("commerceCheckoutValidateOrder");
    }

    public static String getCommerceCheckoutPromo() {
        return get("commerceCheckoutPromo");
    }

    public static String getCommerceCheckoutEnterPromo() {
        return get("commerceCheckoutEnterPromo");
    }

    public static String getCommerceCheckoutApplyCode() {
        return get("commerceCheckoutApplyCode");
    }

    public static String getCommerceCheckoutShippingSubtitle() {
        return get("commerceCheckoutShippingSubtitle");
    }

    public static String getCommerceCheckoutShippingPlaceholderUnfilled() {
        return get("commerceCheckoutShippingPlaceholderUnfilled");
    }

    public static String getCommerceCheckoutShippingPlaceholderUnavailable() {
        return get("commerceCheckoutShippingPlaceholderUnavailable");
    }

    public static String getCommerceCheckoutShippingTypeTransport() {
        return get("commerceCheckoutShippingTypeTransport");
    }

    public static String getCommerceCheckoutShippingTypeDelivery() {
        return get("commerceCheckoutShippingTypeDelivery");
    }

    public static String getCommerceCheckoutShippingTypePickup() {
        return get("commerceCheckoutShippingTypePickup");
    }

    public static String getCommerceCheckoutDeliverySlotsSubtitle() {
        return get("commerceCheckoutDeliverySlotsSubtitle");
    }

    public static String getCommerceCheckoutDeliverySlotsSelectDay() {
        return get("commerceCheckoutDeliverySlotsSelectDay");
    }

    public static String getCommerceCheckoutDeliverySlotsSelectTimeSlot() {
        return get("commerceCheckoutDeliverySlotsSelectTimeSlot");
    }

    public static String getCommerceCheckoutDeliverySlotsUnavailablePlaceholder() {
        return get("commerceCheckoutDeliverySlotsUnavailablePlaceholder");
    }

    public static String getShopErrorNoDeliverySlotsAvailable() {
        return get("shopErrorNoDeliverySlotsAvailable");
    }

    public static String getCommerceCheckoutAccountQuestion() {
        return get("commerceCheckoutAccountQuestion");
    }

    public static String getSignup() {
        return get("signup");
    }

    public static String getPassword() {
        return get("password");
    }

    public static String getYourEmailIsInvalid() {
        return get("yourEmailIsInvalid");
    }

    public static String getCommerceCheckoutBillDifferent() {
        return get("commerceCheckoutBillDifferent");
    }

    public static String getCommerceOrderShippinggAdress() {
        return get("commerceOrderShippinggAdress");
    }

    public static String getCommerceOrderBillingAdress() {
        return get("commerceOrderBillingAdress");
    }

    public static String getCommerceCheckoutPayment() {
        return get("commerceCheckoutPayment");
    }

    public static String getCommerceCheckoutPaymentSubtitle() {
        return get("commerceCheckoutPaymentSubtitle");
    }

    public static String getCommerceCheckoutPaymentEmptyMessage() {
        return get("commerceCheckoutPaymentEmptyMessage");
    }

    public static String getCommerceCheckoutCreditCard() {
        return get("commerceCheckoutCreditCard");
    }

    public static String getCommerceCheckoutOneClickPay() {
        return get("commerceCheckoutOneClickPay");
    }

    public static String getCommerceCheckoutOrder() {
        return get("commerceCheckoutOrder");
    }

    public static String getCommerceCheckoutFakePayment() {
        return get("commerceCheckoutFakePayment");
    }

    public static String getCommerceCheckoutOfflinePayment() {
        return get("commerceCheckoutOfflinePayment");
    }

    public static String getCommerceCheckoutMercado() {
        return get("commerceCheckoutMercado");
    }

    public static String getShopCardRegister() {
        return get("shopCardRegister");
    }

    public static String getModify() {
        return get("modify");
    }

    public static String getShopProfileNoAddress() {
        return get("shopProfileNoAddress");
    }

    public static String getProfileNewAddress() {
        return get("profileNewAddress");
    }

    public static String getCommerceCheckoutCreateAccount() {
        return get("commerceCheckoutCreateAccount");
    }

    /** The title of a placed order, [X] being its number. */
    public static String getProfileOrder() {
        return get("profileOrder");
    }

    public static String getLogin() {
        return get("login");
    }

    /** The password length message, [X] being the minimum length. */
    public static String getPasswordLengthError(int length) {
        // Replaces every [X] in the text, so "At least [X] characters" with length 8 gives "At
        // least 8 characters". A missing key gives "", which has nothing to replace, so the
        // message is empty.
        return get("passwordLengthError").replace("[X]", String.valueOf(length));
    }

    public static String getShopErrorTermsRequired() {
        return get("shopErrorTermsRequired");
    }
}
