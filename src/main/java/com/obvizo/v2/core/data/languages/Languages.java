package com.obvizo.v2.core.data.languages;

import org.json.JSONObject;

/** The UI texts, read from the "languages" table of the settings asset. */
public class Languages {

    private static JSONObject sStrings = new JSONObject();

    public static void init(JSONObject strings) {
        sStrings = strings == null ? new JSONObject() : strings;
    }

    public static String getLanguageString(String key, String defaultValue) {
        return key != null && sStrings.has(key) ? sStrings.optString(key) : defaultValue;
    }

    private static String get(String key) {
        return getLanguageString(key, "");
    }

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
}
