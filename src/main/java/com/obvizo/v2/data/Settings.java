package com.obvizo.v2.data;

import android.graphics.Color;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app settings, read from the settings asset: its sections (id, type, design, title, root flag,
 * navbar alignment) and the app-wide values.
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

    /** The app-wide colour of separators. */
    public static int getGbsettingsSeparatorcolor() {
        return parseColor(sSettings.optString("separatorcolor"), 0);
    }
}
