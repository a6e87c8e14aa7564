/*
 * Builds a white bar that holds one single-line black title TextView filling it. The bar's pixel
 * height comes from a 56dp constant scaled by screen density, and hosts read it to size the bar.
 * Each call to setTitle sets both the text and its horizontal placement.
 */
package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The app navbar: a bar of fixed height that shows the page title. */
public class CommonNavbar extends FrameLayout {

    /**
     * Height in dp; at density 2.0 getNavBarHeight gives 112 px.
     */
    private static final int HEIGHT_DP = 56;

    private final TextView mTitle;

    public CommonNavbar(Context context) {
        this(context, null);
    }

    public CommonNavbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setSingleLine();
        // The side padding is a quarter of the bar height, so 112 px / 4 = 28 px at density 2.0.
        int padding = getNavBarHeight() / 4;
        mTitle.setPadding(padding, 0, padding, 0);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts with an empty, start-aligned title so the gravity is set before any caller gives
        // a title.
        setTitle(null, false);
    }

    public int getNavBarHeight() {
        // The cast truncates to whole pixels: 56 × 2.625 = 147 px, 56 × 1.5 = 84 px.
        return (int) (HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    public void setTitle(String title, boolean centered) {
        mTitle.setText(title);
        mTitle.setGravity(Gravity.CENTER_VERTICAL | (centered ? Gravity.CENTER_HORIZONTAL : Gravity.START));
    }

    public CharSequence getTitle() {
        return mTitle.getText();
    }
}
