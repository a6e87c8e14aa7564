/*
 * A side slot that shows an icon, a short text, or both, centred on top of each other, and hides
 * itself while neither is shown. setIcon and setText each set their own child's visibility and
 * then call updateVisibility, so the slot's visibility always follows its two children.
 */
package com.obvizo.v2.core.common.views.material.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** A side slot of a GBMatEditText: an icon or a short text, hidden while it has neither. */
public class GBMatEditTextIndicator extends FrameLayout {

    private final ImageView mIcon;
    private final TextView mTextView;

    public GBMatEditTextIndicator(Context context) {
        super(context);
        // Side padding of 8 dp turned into pixels; at density 2.0 this gives 16 px on each side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        mIcon = new ImageView(context);
        mTextView = new TextView(context);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Passing null at the start leaves both children and the slot itself gone until an icon or
        // a text arrives.
        setIcon(null);
        setText(null);
    }

    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        mIcon.setVisibility(icon == null ? GONE : VISIBLE);
        updateVisibility();
    }

    public void setText(String text) {
        mTextView.setText(text);
        mTextView.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
        updateVisibility();
    }

    public TextView getTextView() {
        return mTextView;
    }

    /**
     * Kept private and run after each setter, so no caller can make the slot visible while both
     * children are gone.
     */
    private void updateVisibility() {
        setVisibility(mIcon.getVisibility() == VISIBLE || mTextView.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }
}
