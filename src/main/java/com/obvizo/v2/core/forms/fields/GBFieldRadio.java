/*
 * Builds a RadioGroup with a button for each choice in the settings, so only one choice can be
 * chosen. The filled state is the group's checked id. The value is the checked button's text,
 * looked up by that id when the data is asked for.
 */
package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.obvizo.v2.data.Settings;

/**
 * A radio button per choice of the field, under its placeholder. Its value is the chosen choice,
 * e.g. "size":"M", or "" while none is chosen.
 */
public class GBFieldRadio extends GBFieldCommon {

    private RadioGroup mRadioGroup;
    private TextView mLabel;

    public GBFieldRadio(Context context) {
        super(context);
    }

    public GBFieldRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBFieldRadio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initField(String sectionId, String fieldId) {
        super.initField(sectionId, fieldId);
        mLabel = addText(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired), false);
        mRadioGroup = new RadioGroup(getContext());
        for (String choice : Settings.getGbsettingsSectionsFieldsChoices(sectionId, fieldId)) {
            RadioButton radioButton = new RadioButton(getContext());
            // A unique id, which the group reports as the checked id and getFieldData looks up.
            radioButton.setId(generateViewId());
            radioButton.setText(choice);
            radioButton.setTextColor(mFieldInsideTextColor);
            mRadioGroup.addView(radioButton);
        }
        addView(mRadioGroup);
        addText(mInstructions, true);
    }

    @Override
    public boolean isFieldFilled() {
        // The checked id is NO_ID (-1) until a choice is made, and again after clearCheck.
        return mRadioGroup.getCheckedRadioButtonId() != NO_ID;
    }

    @Override
    public void animateFieldError() {
        showLabelError(mLabel);
    }

    @Override
    public void cleanField() {
        mRadioGroup.clearCheck();
    }

    @Override
    public String getFieldData() {
        // With nothing chosen, findViewById gets NO_ID and gives null, which becomes "".
        RadioButton checked = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
        // cleanQuotes escapes the text, e.g. the choice 6" is sent as "6\"". No choice gives
        // "id":"", which is still posted.
        return "\"" + mId + "\":\"" + cleanQuotes(checked == null ? "" : checked.getText().toString()) + "\"";
    }

    @Override
    public boolean isRegexOK() {
        // Any of the given choices is valid, so there is no format to check.
        return true;
    }
}
