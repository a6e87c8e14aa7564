package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/**
 * The base of the profile-style fields: a label above the field's input and an error text below
 * it, which animateFieldError shows.
 */
public abstract class GBAbsField extends RelativeLayout {

    /** The colours and font of a field. */
    public static class UIParams {
        public int mFieldBackgroundColor;
        public GBSettingsFont mFieldTextFont = new GBSettingsFont();
        public int mLabelColor;
        public int mFieldBorderColor;
    }

    protected final LinearLayout mContainer;
    protected final GBTextView mLabelView;
    protected final GBTextView mErrorView;

    public GBAbsField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mLabelView = new GBTextView(context);
        mErrorView = new GBTextView(context);
        mErrorView.setTextColor(Color.RED);
        mErrorView.setVisibility(GONE);
        mContainer.addView(mLabelView);
        mContainer.addView(mErrorView);
        addView(mContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** Puts the field's input between the label and the error text. */
    protected void setInputView(View input) {
        mContainer.addView(input, 1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected void applyUIParams(UIParams params) {
        setBackgroundColor(params.mFieldBackgroundColor);
        mLabelView.setTextColor(params.mLabelColor);
    }

    public String getLabel() {
        return mLabelView.getText().toString();
    }

    public void setLabel(String label) {
        mLabelView.setText(label);
    }

    /** The value of the field as text: the typed text or the label of the chosen item. */
    public abstract String getFieldData();

    /** Shows the message under the field and shakes it. */
    public void animateFieldError(String message) {
        mErrorView.setText(message);
        mErrorView.setVisibility(VISIBLE);
        UiUtils.shake(this);
    }

    /** Shows the message under the field, without shaking it, or hides it. */
    public void toggleError(boolean show, String message) {
        if (show) {
            mErrorView.setText(message);
            mErrorView.setVisibility(VISIBLE);
        } else {
            hideError();
        }
    }

    protected void hideError() {
        mErrorView.setVisibility(GONE);
    }
}
