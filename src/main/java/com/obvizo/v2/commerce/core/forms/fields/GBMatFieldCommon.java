package com.obvizo.v2.commerce.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;
import com.obvizo.v2.core.forms.fields.GBFieldCommon;

/** The base of the material form fields: fields drawn with GBMatEditText inputs. */
public abstract class GBMatFieldCommon extends GBFieldCommon {

    public GBMatFieldCommon(Context context) {
        super(context);
    }

    public GBMatFieldCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBMatFieldCommon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Redraws the field's content with the current styling, without changing it. */
    public abstract void refreshDisplayedContent();
}
