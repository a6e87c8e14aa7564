/*
 * Assembles a horizontal box of left indicator, weighted EditText and right indicator, and draws
 * the border and text colours through showState, which every colour and error path uses. Text
 * changes reach one listener on the inner EditText, which forwards them to a copy of the watcher
 * queue. Error display is timed: showState(true) paints red and posts a runnable that restores the
 * normal colours 2.5 s later, and each showState call first cancels any pending restore.
 */
package com.obvizo.v2.core.common.views.material.edittext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.forms.utils.FormFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A material text input: a bordered EditText with its hint, an indicator on each side (an icon or
 * a text) and validators. An input in error shows its border and text in red for a moment.
 */
public class GBMatEditText extends RelativeLayout {

    private static final long ERROR_DURATION_MS = 2500L;

    private final LinearLayout mBox;
    private final EditText mEditText;
    private final GBMatEditTextIndicator mLeftIndicator;
    private final GBMatEditTextIndicator mRightIndicator;
    private final GBInputValidatorList mInputValidators = new GBInputValidatorList();
    private final List<TextWatcher> mTextWatcherQueue = new ArrayList<>();
    /**
     * Kept in one field so that removeCallbacks can cancel the same runnable that was posted
     * earlier.
     */
    private final Runnable mEndOfError = () -> showState(false);
    /**
     * Normal colours, used whenever no error is shown; setColors replaces them.
     */
    private int mBorderColor = Color.GRAY;
    private int mTextColor = Color.BLACK;

    public GBMatEditText(Context context) {
        this(context, null);
    }

    public GBMatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBox = new LinearLayout(context);
        mBox.setGravity(Gravity.CENTER_VERTICAL);
        mLeftIndicator = new GBMatEditTextIndicator(context);
        mEditText = new EditText(context);
        // Removing the EditText's own background leaves the box drawable as the only border.
        mEditText.setBackground(null);
        mRightIndicator = new GBMatEditTextIndicator(context);
        mBox.addView(mLeftIndicator, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Zero width with weight 1 makes the EditText take all the space left after the two
        // indicators.
        mBox.addView(mEditText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mBox.addView(mRightIndicator, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(mBox, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Iterates over a copy, so a watcher that adds or removes watchers during a
                // callback does not break the loop.
                for (TextWatcher w : new ArrayList<>(mTextWatcherQueue)) w.beforeTextChanged(s, start, count, after);
            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (TextWatcher w : new ArrayList<>(mTextWatcherQueue)) w.onTextChanged(s, start, before, count);
            }
            @Override public void afterTextChanged(Editable s) {
                for (TextWatcher w : new ArrayList<>(mTextWatcherQueue)) w.afterTextChanged(s);
            }
        });
        // Draws the first grey border and black text before any colours are set.
        showState(false);
    }

    public void askFocus() {
        mEditText.requestFocus();
    }

    /** The bordered box around the text. */
    public View getBackgroundView() {
        return mBox;
    }

    public void setMaxLength(int maxLength) {
        // Replaces every other input filter on the EditText with this single length limit.
        mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    }

    /** Lets a multi-line text scroll inside a scrolling parent. */
    public void enableNestedScroll() {
        mEditText.setVerticalScrollBarEnabled(true);
        mEditText.setOnTouchListener((v, event) -> {
            // Stops the scrolling parent from taking the touch so the text itself can scroll;
            // returning false lets the EditText still handle the event.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        });
    }

    /**
     * Relies on the EditText keeping the LinearLayout params the constructor gave it;
     * requestLayout applies the new margin.
     */
    public void setLeftMargin(int margin) {
        ((LinearLayout.LayoutParams) mEditText.getLayoutParams()).leftMargin = margin;
        mEditText.requestLayout();
    }

    public void setRightMargin(int margin) {
        ((LinearLayout.LayoutParams) mEditText.getLayoutParams()).rightMargin = margin;
        mEditText.requestLayout();
    }

    /** The watchers that receive the changes of the input's text. */
    public Collection<TextWatcher> getTextWatcherQueue() {
        // Returns the live list, not a copy, so watchers added here take effect on the next text
        // change.
        return mTextWatcherQueue;
    }

    public EditText getEditText() {
        return mEditText;
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    /** The text it already shows is not set again, so the field's watchers hear only of changes. */
    public void setText(String text) {
        // Null counts as empty text: setText(null) on an empty field does nothing, while on "abc"
        // it clears the field.
        if (!getText().equals(text == null ? "" : text)) mEditText.setText(text == null ? "" : text);
    }

    public String getHint() {
        return mEditText.getHint() == null ? null : mEditText.getHint().toString();
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public void initDefaultMaterialTextFont() {
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mEditText.setTypeface(Typeface.DEFAULT);
    }

    public void setColors(GBUIColor borderColor, GBUIColor textColor) {
        mBorderColor = borderColor.getColor();
        mTextColor = textColor.getColor();
        // Redraws at once with the new colours, which also ends any error display in progress.
        showState(false);
    }

    public void setRTL(boolean rtl) {
        // The box inherits this direction, so in RTL the left indicator is drawn on the right.
        setLayoutDirection(rtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        mEditText.setTextDirection(rtl ? TEXT_DIRECTION_RTL : TEXT_DIRECTION_LTR);
        mEditText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public GBInputValidatorList getInputValidators() {
        return mInputValidators;
    }

    public GBMatEditTextIndicator getLeftIndicator() {
        return mLeftIndicator;
    }

    public GBMatEditTextIndicator getRightIndicator() {
        return mRightIndicator;
    }

    public void clearText() {
        mEditText.setText("");
    }

    /** Shows the error state when a validator rejects the current text. */
    public void processFieldError() {
        // With no validators, hasError is false and nothing changes; a passing text does not clear
        // an error that is already shown.
        if (mInputValidators.hasError(getText())) {
            showState(true);
        }
    }

    /** Shakes the input and shows the error state. */
    public void animateFieldError() {
        showState(true);
        // The shake lasts 500 ms, so the red stays on well after the movement stops.
        UiUtils.shake(this);
    }

    private void showState(boolean error) {
        // Cancelling first means a new error restarts the full 2.5 s instead of ending early from
        // an older post.
        removeCallbacks(mEndOfError);
        int borderColor = error ? Color.RED : mBorderColor;
        int textColor = error ? Color.RED : mTextColor;
        // A new field background is built on each call, with a transparent fill and the chosen
        // border colour.
        mBox.setBackground(FormFactory.createFieldBackground(getContext(), Color.TRANSPARENT, borderColor, true));
        mEditText.setTextColor(textColor);
        // The hint is the text colour at half alpha, so opaque black 0xFF000000 becomes alpha 127
        // (0x7F).
        mEditText.setHintTextColor(UiUtils.addOpacity(textColor, 0.5f));
        if (error) {
            // Only errors schedule the restore; mEndOfError calls showState(false), which posts
            // nothing further.
            postDelayed(mEndOfError, ERROR_DURATION_MS);
        }
    }
}
