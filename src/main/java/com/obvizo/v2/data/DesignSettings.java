package com.obvizo.v2.data;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import org.json.JSONObject;

/**
 * Design settings per section and page type. A value is looked up in the section's "design"
 * object for that type, then in the app-wide "design" object of the settings asset.
 */
public class DesignSettings {

    public enum DesignType { COMMERCE_BAG, COMMERCE_COLLECTIONLIST, COMMERCE_PRODUCTDETAILS }

    private static Object value(String sectionId, DesignType type, String key) {
        JSONObject section = Settings.getSection(sectionId);
        JSONObject design = section == null ? null : section.optJSONObject("design");
        design = design == null ? null : design.optJSONObject(type.name());
        if (design == null || !design.has(key)) {
            design = Settings.getSettings().optJSONObject("design");
            design = design == null ? null : design.optJSONObject(type.name());
        }
        return design == null ? null : design.opt(key);
    }

    private static int color(String sectionId, DesignType type, String key) {
        Object value = value(sectionId, type, key);
        return Settings.parseColor(value == null ? null : value.toString(), 0);
    }

    private static float number(String sectionId, DesignType type, String key, float defaultValue) {
        Object value = value(sectionId, type, key);
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    private static GBSettingsFont font(String sectionId, DesignType type, String key) {
        Object value = value(sectionId, type, key);
        return GBSettingsFont.fromJson(value instanceof JSONObject ? (JSONObject) value : null);
    }
}
