package com.obvizo.v2.core.data.models.settings;

import android.graphics.Typeface;
import com.obvizo.v2.data.Settings;
import org.json.JSONObject;

/** The font settings of a text: colour, selected colour, size in sp and typeface. */
public class GBSettingsFont {

    private int color;
    private int selectedColor;
    private int size;
    private Typeface typeFace;

    /** A default font (see fromJson) in the colours given. */
    public static class Builder {
        private final GBSettingsFont mFont = fromJson(null);

        public Builder setDefaultColor(int color) {
            mFont.color = color;
            mFont.selectedColor = color;
            return this;
        }

        public GBSettingsFont build() {
            return mFont;
        }
    }

    /** A font from its settings entry: {"color", "selected_color", "size", "font": "bold" or "regular"}. */
    public static GBSettingsFont fromJson(JSONObject json) {
        GBSettingsFont font = new GBSettingsFont();
        json = json == null ? new JSONObject() : json;
        font.color = Settings.parseColor(json.optString("color"), 0xFF000000);
        font.selectedColor = Settings.parseColor(json.optString("selected_color"), font.color);
        font.size = json.optInt("size", 14);
        font.typeFace = "bold".equals(json.optString("font")) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        return font;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Typeface getTypeFace() {
        return typeFace;
    }
}
