/*
 * Builds a text field from a GBMatEditText placed between the label and the error views that
 * GBAbsField lays out. Any text change hides a shown error. initField applies the colours, text
 * size and typeface and records whether the field is required, and isFieldReadyToBeSent combines
 * that flag with the input's validators. The accessors hand out the underlying EditText, so
 * callers can set its input type.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;

/**
 * A labelled text field. It is ready to be sent when it is filled, or empty and not required, and
 * its validators accept the text.
 */
public class GBProfileBasicField extends GBAbsField {

    private final GBMatEditText mEditTextContainer;
    private boolean mIsRequired;

    public GBProfileBasicField(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mEditTextContainer = new GBMatEditText(context);
        setInputView(mEditTextContainer);
        // Any change to the EditText's text hides the error, so a message from animateFieldError
        // stays up only until the next edit.
        mEditTextContainer.getEditText().addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                hideError();
            }
        });
    }

    public void initField(UIParams params, boolean required) {
        applyUIParams(params);
        mEditTextContainer.setColors(new GBUIColor(params.mFieldBorderColor), new GBUIColor(params.mFieldTextFont.getColor()));
        // A size of 0 or less keeps the EditText's own text size. Sizes are in sp, so they follow
        // the user's font scale.
        if (params.mFieldTextFont.getSize() > 0) {
            getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, params.mFieldTextFont.getSize());
        }
        getEditText().setTypeface(params.mFieldTextFont.getTypeFace());
        mIsRequired = required;
    }

    /** MANDATORY shows the field and requires it, HIDDEN hides it, OPTIONAL (or none) keeps it as it is. */
    public void initField(UIParams params, GBCommerceBaseInfos.FieldVisibility visibility) {
        // OPTIONAL and HIDDEN both pass required as false, so a hidden field that is left empty
        // counts as ready. OPTIONAL leaves the visibility as an earlier call set it.
        initField(params, visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY);
        if (visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY) {
            setVisibility(VISIBLE);
        } else if (visibility == GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
            setVisibility(GONE);
        }
    }

    public int getInputType() {
        return getEditText().getInputType();
    }

    public void setInputType(int inputType) {
        getEditText().setInputType(inputType);
    }

    public EditText getEditText() {
        return mEditTextContainer.getEditText();
    }

    public GBMatEditText getEditTextContainer() {
        return mEditTextContainer;
    }

    public void setText(String text) {
        mEditTextContainer.setText(text);
    }

    @Override
    public String getFieldData() {
        return mEditTextContainer.getText();
    }

    public void setIsRequired(boolean required) {
        mIsRequired = required;
    }

    public boolean isFieldReadyToBeSent() {
        // The text is trimmed before both checks, so "   " counts as empty, and the validators see
        // it without surrounding spaces.
        String text = getFieldData().trim();
        if (text.isEmpty()) {
            return !mIsRequired;
        }
        // Non-empty text is judged only by the validators, whatever mIsRequired holds.
        return !mEditTextContainer.getInputValidators().hasError(text);
    }

    public void cleanField() {
        mEditTextContainer.clearText();
    }
}
