/*
 * Resolves design values for a section and page type from the settings JSON: value() looks the key
 * up in the section's design object for the type's name and, when that object or key is absent, in
 * the app-wide design object for the same name. Typed helpers turn the raw value into a colour,
 * float, font, button or enum constant, and each public getter binds one JSON key to one helper.
 * Nothing is cached, so every call walks the settings again.
 */
package com.obvizo.v2.data;

import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Design settings per section and page type. A value is looked up in the section's "design"
 * object for that type, then in the app-wide "design" object of the settings asset.
 */
public class DesignSettings {

    /**
     * Each constant's name() is the key of its object inside a design object, so renaming a
     * constant changes what is read.
     */
    public enum DesignType { COMMERCE_BAG, COMMERCE_COLLECTIONLIST, COMMERCE_PRODUCTDETAILS }

    /**
     * The fallback is per key: if the section's COMMERCE_BAG object is
     * {"separatorcolor":"#000000"}, separatorcolor comes from the section, while buybutton, which
     * that object lacks, comes from the app-wide COMMERCE_BAG object. A missing section, a section
     * without design, or an app-wide design without the type all end in null.
     */
    private static Object value(String sectionId, DesignType type, String key) {
        JSONObject section = Settings.getSection(sectionId);
        JSONObject design = section == null ? null : section.optJSONObject("design");
        design = design == null ? null : design.optJSONObject(type.name());
        // has() rather than a null check, so a key present in the section wins even when its value
        // does not suit the helper that reads it, and the app-wide value is then not consulted.
        if (design == null || !design.has(key)) {
            design = Settings.getSettings().optJSONObject("design");
            design = design == null ? null : design.optJSONObject(type.name());
        }
        // opt returns null for a missing key; the app-wide object is the last step, with no
        // further fallback.
        return design == null ? null : design.opt(key);
    }

    private static int color(String sectionId, DesignType type, String key) {
        Object value = value(sectionId, type, key);
        // A missing key reaches Settings.parseColor as null, and any other value as its text,
        // always with 0 as the second argument.
        return Settings.parseColor(value == null ? null : value.toString(), 0);
    }

    private static float number(String sectionId, DesignType type, String key, float defaultValue) {
        Object value = value(sectionId, type, key);
        // Only a JSON number counts: 0.5 gives 0.5f, while the string "0.5" or a missing key gives
        // defaultValue.
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    private static GBSettingsFont font(String sectionId, DesignType type, String key) {
        Object value = value(sectionId, type, key);
        // Keys holding something other than an object, and missing keys, both reach fromJson as
        // null.
        return GBSettingsFont.fromJson(value instanceof JSONObject ? (JSONObject) value : null);
    }

    private static GBSettingsButton button(String sectionId, DesignType type, String key) {
        Object value = value(sectionId, type, key);
        // Same rule as font(): a non-object value is treated as absent.
        return GBSettingsButton.fromJson(value instanceof JSONObject ? (JSONObject) value : null);
    }

    private static <E extends Enum<E>> E constant(String sectionId, DesignType type, String key, Class<E> enumType) {
        Object value = value(sectionId, type, key);
        // Enum.valueOf matches the exact constant name and throws IllegalArgumentException for any
        // other text; an absent key gives null.
        return value == null ? null : Enum.valueOf(enumType, value.toString());
    }

    public static int getGbsettingsSectionsDesignClassicListbackgroundcolor(String sectionId, DesignType type) {
        // A section colour wins over the app-wide one whenever the key exists in the section, even
        // if it holds an empty string.
        return color(sectionId, type, "classiclistbackgroundcolor");
    }

    public static float getGbsettingsSectionsDesignClassicListbackgroundopacity(String sectionId, DesignType type) {
        // Opacity getters default to 1f when the key is unset or not a number.
        return number(sectionId, type, "classiclistbackgroundopacity", 1f);
    }

    public static int getGbsettingsSectionsDesignVisualListbackgroundcolor(String sectionId, DesignType type) {
        return color(sectionId, type, "visuallistbackgroundcolor");
    }

    public static float getGbsettingsSectionsDesignVisualListbackgroundopacity(String sectionId, DesignType type) {
        return number(sectionId, type, "visuallistbackgroundopacity", 1f);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCelltitlefont(String sectionId, DesignType type) {
        // Font getters like this share font(): the section's object, else the app-wide one, else
        // fromJson(null).
        return font(sectionId, type, "celltitlefont");
    }

    public static int getGbsettingsSectionsDesignSeparatorcolor(String sectionId, DesignType type) {
        return color(sectionId, type, "separatorcolor");
    }

    public static SettingsConstants.ThumbFormat getGbsettingsSectionsDesignThumbformat(String sectionId, DesignType type) {
        // No default here: an unset thumbformat returns null, so callers have to handle it.
        return constant(sectionId, type, "thumbformat", SettingsConstants.ThumbFormat.class);
    }

    public static SettingsConstants.EffectImage getGbsettingsSectionsDesignEffectimage(String sectionId, DesignType type) {
        SettingsConstants.EffectImage effect = constant(sectionId, type, "effectimage", SettingsConstants.EffectImage.class);
        // Unlike thumbformat, an unset effectimage falls back to NONE; an unknown name still
        // throws from constant().
        return effect == null ? SettingsConstants.EffectImage.NONE : effect;
    }

    /** The gradient of the image effect: its "#colour" list. */
    public static GBSettingsGradient getGbsettingsSectionsDesignEffectimagegradient(String sectionId, DesignType type) {
        Object value = value(sectionId, type, "effectimagegradient");
        // Only a JSON array is passed on; a string or object under this key reaches fromJson as
        // null.
        return GBSettingsGradient.fromJson(value instanceof JSONArray ? (JSONArray) value : null);
    }

    public static int getGbsettingsSectionsDesignListbackgroundcolor(String sectionId, DesignType type) {
        return color(sectionId, type, "listbackgroundcolor");
    }

    public static int getGbsettingsSectionsDesignClosePopupIconColor(String sectionId, DesignType type) {
        return color(sectionId, type, "closepopupiconcolor");
    }

    public static String getGbsettingsSectionsDesignPagetitle(String sectionId, DesignType type) {
        Object value = value(sectionId, type, "pagetitle");
        // Any present value is returned as text, so a number such as 3 becomes "3"; absence gives
        // null rather than an empty string.
        return value == null ? null : value.toString();
    }

    public static GBSettingsFont getGbsettingsSectionsDesignPagetitlefont(String sectionId, DesignType type) {
        return font(sectionId, type, "pagetitlefont");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignItemSalepricefont(String sectionId, DesignType type) {
        return font(sectionId, type, "itemsalepricefont");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignItemStrikepricefont(String sectionId, DesignType type) {
        return font(sectionId, type, "itemstrikepricefont");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignItemSubtitlefont(String sectionId, DesignType type) {
        return font(sectionId, type, "itemsubtitlefont");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignItemTitlefont(String sectionId, DesignType type) {
        // itemtitlefont and titlefont further down are distinct keys; setting one never fills the
        // other.
        return font(sectionId, type, "itemtitlefont");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignHeadertitlefont(String sectionId, DesignType type) {
        return font(sectionId, type, "headertitlefont");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSubtotalpricefont(String sectionId, DesignType type) {
        // Looked up under the caller's type, so a subtotal font set only under COMMERCE_BAG yields
        // fromJson(null) for the other types.
        return font(sectionId, type, "subtotalpricefont");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignSeeBagButton(String sectionId, DesignType type) {
        // Like every button getter, the key is read for the given type only, so a see-bag button
        // set under COMMERCE_PRODUCTDETAILS is not seen when the type is COMMERCE_BAG.
        return button(sectionId, type, "seebagbutton");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignBuybutton(String sectionId, DesignType type) {
        return button(sectionId, type, "buybutton");
    }

    public static int getGbsettingsSectionsDesignBannerBackgroundColor(String sectionId, DesignType type) {
        return color(sectionId, type, "bannerbackgroundcolor");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignTitlefont(String sectionId, DesignType type) {
        return font(sectionId, type, "titlefont");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSalePriceFont(String sectionId, DesignType type) {
        return font(sectionId, type, "salepricefont");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignStrikePriceFont(String sectionId, DesignType type) {
        return font(sectionId, type, "strikepricefont");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignAddtocartbutton(String sectionId, DesignType type) {
        // Goes through button(), so a colour string stored under this key gives fromJson(null)
        // rather than an app-wide button.
        return button(sectionId, type, "addtocartbutton");
    }

    public static int getGbsettingsSectionsDesignQuantitycolor(String sectionId, DesignType type) {
        return color(sectionId, type, "quantitycolor");
    }

    public static int getGbsettingsSectionsDesignQuantityBackgroundColor(String sectionId, DesignType type) {
        // Quantity colours follow the colour path; whether the quantity can be chosen is a
        // separate key below.
        return color(sectionId, type, "quantitybackgroundcolor");
    }

    /** Whether the quantity can be chosen; true unless the settings say false. */
    public static boolean getGbsettingsSectionsDesignQuantityEnabled(String sectionId, DesignType type) {
        // Only a JSON boolean false disables it: the string "false", 0, or a missing key all leave
        // it true.
        return !Boolean.FALSE.equals(value(sectionId, type, "quantityenabled"));
    }

    public static int getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor(String sectionId, DesignType type) {
        // Checkout keys live under one of the three DesignType objects like the others, chosen by
        // the caller's type argument.
        return color(sectionId, type, "checkoutconfirmlistbackgroundcolor");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutConfirmTitlefont(String sectionId, DesignType type) {
        return font(sectionId, type, "checkoutconfirmtitlefont");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont(String sectionId, DesignType type) {
        return font(sectionId, type, "checkoutconfirmsubtitlefont");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutConfirmTextfont(String sectionId, DesignType type) {
        return font(sectionId, type, "checkoutconfirmtextfont");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutConfirmHomebutton(String sectionId, DesignType type) {
        return button(sectionId, type, "checkoutconfirmhomebutton");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosTitlefont(String sectionId, DesignType type) {
        return font(sectionId, type, "checkoutinfostitlefont");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(String sectionId, DesignType type) {
        return font(sectionId, type, "checkoutinfosblocktitlefont");
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(String sectionId, DesignType type) {
        return color(sectionId, type, "checkoutinfoslistbackgroundcolor");
    }

    public static float getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(String sectionId, DesignType type) {
        // Defaults to 1f like the list opacities above when the key is unset or not a number.
        return number(sectionId, type, "checkoutinfoslistbackgroundopacity", 1f);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosTextfont(String sectionId, DesignType type) {
        return font(sectionId, type, "checkoutinfostextfont");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(String sectionId, DesignType type) {
        return font(sectionId, type, "checkoutinfossubtitlefont");
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTogglecolor(String sectionId, DesignType type) {
        // The toggle and toggle-selected colours are separate keys; an unset selected colour does
        // not fall back to the plain one.
        return color(sectionId, type, "checkoutinfostogglecolor");
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(String sectionId, DesignType type) {
        return color(sectionId, type, "checkoutinfostoggleselectedcolor");
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosHintcolor(String sectionId, DesignType type) {
        return color(sectionId, type, "checkoutinfoshintcolor");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosApplybutton(String sectionId, DesignType type) {
        return button(sectionId, type, "checkoutinfosapplybutton");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosCustomerbutton(String sectionId, DesignType type) {
        return button(sectionId, type, "checkoutinfoscustomerbutton");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosModifybutton(String sectionId, DesignType type) {
        return button(sectionId, type, "checkoutinfosmodifybutton");
    }

    public static int getGbsettingsSectionsDesignCheckoutOrderSeparatorcolor(String sectionId, DesignType type) {
        return color(sectionId, type, "checkoutorderseparatorcolor");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderItemtitlefont(String sectionId, DesignType type) {
        // Checkout order fonts are their own keys, so the bag's itemtitlefont is never used for
        // them.
        return font(sectionId, type, "checkoutorderitemtitlefont");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderSalepricefont(String sectionId, DesignType type) {
        return font(sectionId, type, "checkoutordersalepricefont");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderItemsubtitlefont(String sectionId, DesignType type) {
        return font(sectionId, type, "checkoutorderitemsubtitlefont");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderStrikepricefont(String sectionId, DesignType type) {
        return font(sectionId, type, "checkoutorderstrikepricefont");
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(String sectionId, DesignType type) {
        // Option colours are resolved one key at a time, so an option border set only app-wide
        // still applies to a section that overrides only the option background.
        return color(sectionId, type, "checkoutinfosoptionbordercolor");
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(String sectionId, DesignType type) {
        return color(sectionId, type, "checkoutinfosoptionbackgroundcolor");
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(String sectionId, DesignType type) {
        return color(sectionId, type, "checkoutinfosoptionselectedbackgroundcolor");
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(String sectionId, DesignType type) {
        return color(sectionId, type, "checkoutinfosoptionradiocolor");
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(String sectionId, DesignType type) {
        return color(sectionId, type, "checkoutinfostitleoptioncolor");
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(String sectionId, DesignType type) {
        return color(sectionId, type, "checkoutinfostitleoptionselectedcolor");
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(String sectionId, DesignType type) {
        return color(sectionId, type, "checkoutinfostextoptioncolor");
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTextoptionselectedColor(String sectionId, DesignType type) {
        return color(sectionId, type, "checkoutinfostextoptionselectedcolor");
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosPaymentfieldtextcolor(String sectionId, DesignType type) {
        // Like every colour here, an unset payment field text colour reaches parseColor as null.
        return color(sectionId, type, "checkoutinfospaymentfieldtextcolor");
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosButtonbackgroundcolor(String sectionId, DesignType type) {
        // Read per type like every getter; the same key may hold different colours for each
        // DesignType in both the section and app-wide objects.
        return color(sectionId, type, "checkoutinfosbuttonbackgroundcolor");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosModifycardbutton(String sectionId, DesignType type) {
        return button(sectionId, type, "checkoutinfosmodifycardbutton");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosSalepricefont(String sectionId, DesignType type) {
        return font(sectionId, type, "checkoutinfossalepricefont");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosOneclickbutton(String sectionId, DesignType type) {
        // The one-click button is read from the same type object as the other checkout buttons,
        // with the usual section-then-app-wide lookup.
        return button(sectionId, type, "checkoutinfosoneclickbutton");
    }
}
