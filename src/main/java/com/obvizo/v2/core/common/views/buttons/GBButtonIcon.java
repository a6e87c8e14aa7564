/*
 * Builds a clickable RelativeLayout with one padded TextView centred in it. styleButtonWithLevel
 * replaces the whole background with a new GradientDrawable and restyles the text, so repeated
 * calls restyle the button instead of layering on it. Text set through setText is kept across
 * restyles.
 */
package com.obvizo.v2.core.common.views.buttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.data.SettingsConstants;

/**
 * The project button: a box with a centred text, styled from a settings button. Level 1 is filled
 * with the button colour; higher levels are outlined in it.
 */
public class GBButtonIcon extends RelativeLayout {

    private final TextView mTextView;

    public GBButtonIcon(Context context) {
        this(context, null);
    }

    public GBButtonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        // 8dp of padding on every side, for example 16 px at density 2.0, truncated to whole
        // pixels.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        mTextView.setPadding(padding, padding, padding, padding);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(mTextView, params);
        setClickable(true);
    }

    public void styleButtonWithLevel(int level, GBSettingsButton settings) {
        // A null settings leaves the previous background and text style in place.
        if (settings == null) return;
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        SettingsConstants.ButtonStyleV2 style = settings.getStyle();
        // ROUNDED gives 24dp corners (48 px at density 2.0), SQUARE_ROUNDED gives 6dp, and any
        // other style gives square corners.
        background.setCornerRadius(style == SettingsConstants.ButtonStyleV2.ROUNDED ? 24 * density
                : style == SettingsConstants.ButtonStyleV2.SQUARE_ROUNDED ? 6 * density : 0);
        // With style NONE the drawable gets no fill and no border, so only the text shows, still
        // with the chosen corner radius.
        if (style != SettingsConstants.ButtonStyleV2.NONE) {
            background.setColor(level == 1 ? settings.getColor() : Color.TRANSPARENT);
            // The border is one dp truncated: 2 px at density 2.0, 1 px at density 1.5.
            background.setStroke((int) density, settings.getColor());
        }
        setBackground(background);
        // Level 1 text uses the font colour over the filled box; other levels use the button
        // colour, matching the outline drawn on a transparent fill.
        mTextView.setTextColor(level == 1 ? settings.getTextFont().getColor() : settings.getColor());
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getTextFont().getSize());
        mTextView.setTypeface(settings.getTextFont().getTypeFace());
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public TextView getTextView() {
        return mTextView;
    }
}
