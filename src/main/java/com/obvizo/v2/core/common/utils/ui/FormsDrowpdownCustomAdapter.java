package com.obvizo.v2.core.common.utils.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import java.util.List;

/**
 * The spinner adapter of the form fields: the rows of the closed spinner and of its list show
 * their text in the field's colour, size (sp) and typeface (the default one when null), on one
 * line when singleLine is set, and aligned to the end in RTL.
 */
public class FormsDrowpdownCustomAdapter extends ArrayAdapter<String> {

    private final int mTextColor;
    private final int mTextSize;
    private final Typeface mTypeface;
    private final boolean mSingleLine;
    private final boolean mIsRtl;

    public FormsDrowpdownCustomAdapter(Context context, int layoutRes, List<String> items, int textColor, int textSize, Typeface typeface, boolean singleLine, boolean isRtl) {
        super(context, layoutRes, items);
        mTextColor = textColor;
        mTextSize = textSize;
        mTypeface = typeface;
        mSingleLine = singleLine;
        mIsRtl = isRtl;
    }

    @Override
    public String getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return style(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return style(super.getDropDownView(position, convertView, parent));
    }

    private View style(View row) {
        TextView text = row instanceof TextView ? (TextView) row : row.findViewById(android.R.id.text1);
        text.setTextColor(mTextColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        text.setTypeface(mTypeface == null ? Typeface.DEFAULT : mTypeface);
        text.setSingleLine(mSingleLine);
        text.setEllipsize(mSingleLine ? TextUtils.TruncateAt.END : null);
        text.setGravity(Gravity.CENTER_VERTICAL | (mIsRtl ? Gravity.END : Gravity.START));
        return row;
    }
}
