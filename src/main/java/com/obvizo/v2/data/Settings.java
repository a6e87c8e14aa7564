package com.obvizo.v2.data;

import android.graphics.Color;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app settings, read from the settings asset: its sections (id, type, design, title, root flag,
 * navbar alignment, form fields) and the app-wide values.
 */
public class Settings {

    private static JSONObject sSettings = new JSONObject();

    public static void init(JSONObject settings) {
        sSettings = settings;
    }

    static JSONObject getSettings() {
        return sSettings;
    }

    static JSONObject getSection(String sectionId) {
        int position = getSectionPosition(sectionId);
        return position < 0 ? null : sSettings.optJSONArray("sections").optJSONObject(position);
    }

    /** A "#RRGGBB" or "#AARRGGBB" colour of the settings, or the default when it is absent. */
    public static int parseColor(String color, int defaultColor) {
        return color == null || color.isEmpty() ? defaultColor : Color.parseColor(color);
    }

    /** A value of a section, or null when the section or the value is absent. */
    public static String getSectionString(String sectionId, String key) {
        JSONObject section = getSection(sectionId);
        return section == null || section.isNull(key) ? null : section.optString(key);
    }

    public static String getWebzineid() {
        return sSettings.optString("webzineid");
    }

    /** The base URL of the commerce backend. */
    public static String getCommerceApiUrl() {
        return sSettings.optString("commerce_api_url");
    }

    /** The ISO code of the shop's currency. */
    public static String getCurrencyCode() {
        return sSettings.optString("currency_code", "EUR");
    }

    /** The design of a section's list: "classic" or "visual". */
    public static String getSectionDesign(String sectionId) {
        return getSectionString(sectionId, "design");
    }

    /** The position of a section in the app's menu, -1 when it is absent. */
    public static int getSectionPosition(String sectionId) {
        JSONArray sections = sSettings.optJSONArray("sections");
        for (int i = 0; sections != null && i < sections.length(); i++) {
            if (sections.optJSONObject(i).optString("id").equals(sectionId)) {
                return i;
            }
        }
        return -1;
    }

    /** The id of the first section of a module's type. */
    public static String getSectionIdForModule(SettingsConstants.ModuleType type) {
        JSONArray sections = sSettings.optJSONArray("sections");
        for (int i = 0; sections != null && i < sections.length(); i++) {
            if (sections.optJSONObject(i).optString("type").equals(type.name())) {
                return sections.optJSONObject(i).optString("id");
            }
        }
        return null;
    }

    /** The id of the collections section that shows a collection; every such section lists all collections. */
    public static String getCommerceSectionId(String collectionId) {
        return getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_COLLECTIONS);
    }

    /** The alignment of a section's payment confirmation, or null when the settings give none. */
    public static SettingsConstants.HorizontalAlign getGbsettingsSectionsCheckoutConfirmHorizontalalign(String sectionId) {
        String align = getSectionString(sectionId, "checkout_confirm_horizontalalign");
        return align == null ? null : SettingsConstants.HorizontalAlign.valueOf(align);
    }

    /** True when the bag section checks out on one page (the fast checkout). */
    public static boolean isSectionCheckoutFast(String sectionId) {
        JSONObject section = getSection(sectionId);
        return section != null && section.optBoolean("checkout_fast");
    }

    /** The title font of a section's checkout blocks. */
    public static GBSettingsFont getGbsettingsSectionsCheckoutInfosTitlefont(String sectionId) {
        return DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
    }

    public static String getFirstSectionId() {
        JSONArray sections = sSettings.optJSONArray("sections");
        return sections == null || sections.length() == 0 ? null : sections.optJSONObject(0).optString("id");
    }

    public static SettingsConstants.ModuleType getSectionModule(String sectionId) {
        String type = getSectionString(sectionId, "type");
        return type == null ? null : SettingsConstants.ModuleType.valueOf(type);
    }

    public static String getGbsettingsSectionsTitle(String sectionId) {
        return getSectionString(sectionId, "title");
    }

    public static boolean isSectionOnRoot(String sectionId) {
        JSONObject section = getSection(sectionId);
        return section != null && section.optBoolean("on_root");
    }

    /** True when the module is one of the settings' "modules", e.g. "geoloc". */
    public static boolean isModuleActivated(String module) {
        JSONArray modules = sSettings.optJSONArray("modules");
        for (int i = 0; modules != null && i < modules.length(); i++) {
            if (module.equals(modules.optString(i))) {
                return true;
            }
        }
        return false;
    }

    // Form sections: "fields" is the list of the field entries, in display order, each
    // {"id", "type" (a FormsFieldType), "required", "placeholder", "instructions", ...} with the keys
    // named by the getters below; "fields_design" holds the fonts and colours of all the fields.

    private static JSONArray getFields(String sectionId) {
        JSONObject section = getSection(sectionId);
        JSONArray fields = section == null ? null : section.optJSONArray("fields");
        return fields == null ? new JSONArray() : fields;
    }

    private static JSONObject getField(String sectionId, String fieldId) {
        JSONArray fields = getFields(sectionId);
        for (int i = 0; i < fields.length(); i++) {
            if (fields.optJSONObject(i).optString("id").equals(fieldId)) {
                return fields.optJSONObject(i);
            }
        }
        return new JSONObject();
    }

    private static String getFieldString(String sectionId, String fieldId, String key) {
        JSONObject field = getField(sectionId, fieldId);
        return field.isNull(key) ? null : field.optString(key);
    }

    private static JSONObject getFieldsDesign(String sectionId) {
        JSONObject section = getSection(sectionId);
        JSONObject design = section == null ? null : section.optJSONObject("fields_design");
        return design == null ? new JSONObject() : design;
    }

    public static List<String> getGbsettingsSectionsFieldsIds(String sectionId) {
        JSONArray fields = getFields(sectionId);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < fields.length(); i++) {
            ids.add(fields.optJSONObject(i).optString("id"));
        }
        return ids;
    }

    /** The field's type, or null for a type that has no FormsFieldType (such as the pickers). */
    public static SettingsConstants.FormsFieldType getGbsettingsSectionsFieldsType(String sectionId, String fieldId) {
        String type = getFieldString(sectionId, fieldId, "type");
        for (SettingsConstants.FormsFieldType fieldType : SettingsConstants.FormsFieldType.values()) {
            if (fieldType.name().equals(type)) {
                return fieldType;
            }
        }
        return null;
    }

    public static boolean getGbsettingsSectionsFieldsRequired(String sectionId, String fieldId) {
        return getField(sectionId, fieldId).optBoolean("required");
    }

    public static String getGbsettingsSectionsFieldsInstructions(String sectionId, String fieldId) {
        return getFieldString(sectionId, fieldId, "instructions");
    }

    /** The field's placeholder, with " *" after it when the field is required. */
    public static String getGbsettingsSectionsFieldsPlaceholder(String sectionId, String fieldId, boolean required) {
        String placeholder = getFieldString(sectionId, fieldId, "placeholder");
        return placeholder != null && required ? placeholder + " *" : placeholder;
    }

    public static boolean getGbsettingsSectionsFieldsPlaceholderontop(String sectionId, String fieldId) {
        return getField(sectionId, fieldId).optBoolean("placeholderontop");
    }

    public static boolean getGbsettingsSectionsFieldsAutocompletiongeoloc(String sectionId, String fieldId) {
        return getField(sectionId, fieldId).optBoolean("autocompletiongeoloc");
    }

    public static int getGbsettingsSectionsFieldsGeolocbuttonbackgroundcolor(String sectionId, String fieldId) {
        return parseColor(getFieldString(sectionId, fieldId, "geolocbuttonbackgroundcolor"), Color.BLACK);
    }

    public static String getGbsettingsSectionsFieldsPlaceholderaddress(String sectionId, String fieldId) {
        return getFieldString(sectionId, fieldId, "placeholderaddress");
    }

    public static String getGbsettingsSectionsFieldsPlaceholderaddress2(String sectionId, String fieldId) {
        return getFieldString(sectionId, fieldId, "placeholderaddress2");
    }

    public static String getGbsettingsSectionsFieldsPlaceholdercity(String sectionId, String fieldId) {
        return getFieldString(sectionId, fieldId, "placeholdercity");
    }

    public static String getGbsettingsSectionsFieldsPlaceholderstate(String sectionId, String fieldId) {
        return getFieldString(sectionId, fieldId, "placeholderstate");
    }

    public static String getGbsettingsSectionsFieldsPlaceholderzipcode(String sectionId, String fieldId) {
        return getFieldString(sectionId, fieldId, "placeholderzipcode");
    }

    /** The ISO code of the country first shown by an address field, e.g. "FR"; "" when none is set. */
    public static String getGbsettingsSectionsFieldsDefaultcountry(String sectionId, String fieldId) {
        return getField(sectionId, fieldId).optString("defaultcountry");
    }

    public static List<String> getGbsettingsSectionsFieldsChoices(String sectionId, String fieldId) {
        JSONArray choices = getField(sectionId, fieldId).optJSONArray("choices");
        List<String> list = new ArrayList<>();
        for (int i = 0; choices != null && i < choices.length(); i++) {
            list.add(choices.optString(i));
        }
        return list;
    }

    public static String getGbsettingsSectionsFieldsCurrencycode(String sectionId, String fieldId) {
        return getFieldString(sectionId, fieldId, "currencycode");
    }

    public static String getGbsettingsSectionsFieldsCurrencyglyph(String sectionId, String fieldId) {
        return getFieldString(sectionId, fieldId, "currencyglyph");
    }

    /** The font of the fields' placeholders and labels. */
    public static GBSettingsFont getGbsettingsSectionsFieldsTitlefont(String sectionId) {
        return GBSettingsFont.fromJson(getFieldsDesign(sectionId).optJSONObject("titlefont"));
    }

    /** The font of the fields' instructions. */
    public static GBSettingsFont getGbsettingsSectionsFieldsSubtitlefont(String sectionId) {
        return GBSettingsFont.fromJson(getFieldsDesign(sectionId).optJSONObject("subtitlefont"));
    }

    public static int getGbsettingsSectionsFieldsBordercolor(String sectionId) {
        return parseColor(getFieldsDesign(sectionId).optString("bordercolor"), Color.GRAY);
    }

    public static int getGbsettingsSectionsFieldsInsidetextcolor(String sectionId) {
        return parseColor(getFieldsDesign(sectionId).optString("insidetextcolor"), Color.BLACK);
    }

    // Widgets sections: "widgets" is the list of the section's widget entries, in display order, each
    // {"id", "collectionid", ...} with the keys named by the getters of WidgetsSettings.

    public static List<String> getGbsettingsSectionsWidgetsIds(String sectionId) {
        JSONObject section = getSection(sectionId);
        JSONArray widgets = section == null ? null : section.optJSONArray("widgets");
        List<String> ids = new ArrayList<>();
        for (int i = 0; widgets != null && i < widgets.length(); i++) {
            ids.add(widgets.optJSONObject(i).optString("id"));
        }
        return ids;
    }

    /** The entry of a widget, in whichever section holds it; an empty object when none does. */
    public static JSONObject getWidget(String widgetId) {
        JSONArray sections = sSettings.optJSONArray("sections");
        for (int i = 0; sections != null && i < sections.length(); i++) {
            JSONArray widgets = sections.optJSONObject(i).optJSONArray("widgets");
            for (int j = 0; widgets != null && j < widgets.length(); j++) {
                if (widgets.optJSONObject(j).optString("id").equals(widgetId)) {
                    return widgets.optJSONObject(j);
                }
            }
        }
        return new JSONObject();
    }

    /** The app-wide colour of separators. */
    public static int getGbsettingsSeparatorcolor() {
        return parseColor(sSettings.optString("separatorcolor"), 0);
    }

    /** Whether the shop's prices include the taxes. */
    public static boolean isCommerceTaxesIncluded() {
        return sSettings.optBoolean("commerce_taxes_included", true);
    }

    /** Whether the shop charges taxes on shipping. */
    public static boolean hasCommerceShippingTaxes() {
        return sSettings.optBoolean("commerce_shipping_taxes");
    }
}
