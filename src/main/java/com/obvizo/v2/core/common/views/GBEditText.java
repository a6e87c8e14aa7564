package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/** The project's edit-text widget; other fields take their style from its parameters. */
public class GBEditText extends LinearLayout {

    /** A field's border colour and text font. */
    public static class UIParams {
        public int mFieldBorderColor;
        public GBSettingsFont mFieldTextFont = new GBSettingsFont();
    }

    public GBEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
