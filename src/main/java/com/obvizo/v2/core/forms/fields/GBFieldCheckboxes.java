/*
 * Builds a CheckBox for each choice in the settings, in their order, and keeps it in mCheckBoxes.
 * The field counts as filled when at least one box is checked. Its value is read from the checked
 * boxes' texts each time it is asked for. No format check applies.
 */
package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.TextView;
import com.obvizo.v2.data.Settings;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;

/**
 * A checkbox per choice of the field, under its placeholder. Its value is the list of the checked
 * choices, e.g. "colors":["Red","Blue"].
 */
public class GBFieldCheckboxes extends GBFieldCommon {

    /**
     * Follows the choices' order; getCheckedChoices and cleanField both walk it.
     */
    private final List<CheckBox> mCheckBoxes = new ArrayList<>();
    private TextView mLabel;

    public GBFieldCheckboxes(Context context) {
        super(context);
    }

    public GBFieldCheckboxes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBFieldCheckboxes(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initField(String sectionId, String fieldId) {
        super.initField(sectionId, fieldId);
        // Kept so animateFieldError can show this label in red.
        mLabel = addText(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired), false);
        for (String choice : Settings.getGbsettingsSectionsFieldsChoices(sectionId, fieldId)) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(choice);
            checkBox.setTextColor(mFieldInsideTextColor);
            mCheckBoxes.add(checkBox);
            addView(checkBox);
        }
        addText(mInstructions, true);
    }

    /**
     * Lists the choices in the order of the boxes, not the order they were clicked: with Red,
     * Green and Blue, checking Blue then Red gives ["Red","Blue"].
     */
    private List<String> getCheckedChoices() {
        List<String> checked = new ArrayList<>();
        for (CheckBox checkBox : mCheckBoxes) {
            if (checkBox.isChecked()) {
                checked.add(checkBox.getText().toString());
            }
        }
        return checked;
    }

    @Override
    public boolean isFieldFilled() {
        // With no box checked, a required field fails send's check.
        return !getCheckedChoices().isEmpty();
    }

    @Override
    public void animateFieldError() {
        showLabelError(mLabel);
    }

    @Override
    public void cleanField() {
        for (CheckBox checkBox : mCheckBoxes) {
            checkBox.setChecked(false);
        }
    }

    @Override
    public String getFieldData() {
        // JSONArray escapes the choice texts. With nothing checked this is "id":[], which is not
        // "", so it is still posted.
        return "\"" + mId + "\":" + new JSONArray(getCheckedChoices());
    }

    @Override
    public boolean isRegexOK() {
        // The choices come from the settings, so there is no format to check.
        return true;
    }
}
