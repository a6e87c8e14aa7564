/*
 * Shows a section title and its instructions between fields. It is always filled and always well
 * formed, and it gives null data. So send never marks it as an error, and its data is dropped from
 * the posted JSON.
 */
package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;
import com.obvizo.v2.data.Settings;

/** A break between the parts of a form: a title (the placeholder) over its instructions. It holds no value. */
public class GBFieldBreak extends GBFieldCommon {

    public GBFieldBreak(Context context) {
        super(context);
    }

    public GBFieldBreak(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBFieldBreak(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initField(String sectionId, String fieldId) {
        super.initField(sectionId, fieldId);
        // The placeholder gets false for its third argument, where the other fields pass
        // mIsRequired.
        addText(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, false), false);
        addText(mInstructions, true);
    }

    @Override
    public boolean isFieldFilled() {
        return true;
    }

    @Override
    public void animateFieldError() {
    }

    @Override
    public void cleanField() {
    }

    @Override
    public String getFieldData() {
        // Null makes FormSectionFragment's mapNotNull leave this field out of the posted object.
        return null;
    }

    @Override
    public boolean isRegexOK() {
        return true;
    }
}
