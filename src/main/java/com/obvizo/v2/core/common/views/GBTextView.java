/*
 * Keeps the settings font it was last given and applies that font's colour, size in sp and
 * typeface to the text. useSelectedColor then switches between the font's normal and selected
 * colours, so it has an effect only after a non-null font has been set.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import androidx.appcompat.widget.AppCompatTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/** A TextView styled by a settings font, which can show the font's selected colour. */
public class GBTextView extends AppCompatTextView {

    private GBSettingsFont mFont;

    public GBTextView(Context context) {
        super(context);
    }

    public GBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBSettingsFont getGBSettingsFont() {
        return mFont;
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        mFont = font;
        // A null font is stored, but the current styling stays as it was, and useSelectedColor
        // then does nothing.
        if (font == null) return;
        setTextColor(font.getColor());
        setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        setTypeface(font.getTypeFace());
    }

    public void useSelectedColor(boolean selected) {
        if (mFont != null) setTextColor(selected ? mFont.getSelectedColor() : mFont.getColor());
    }
}
