package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import org.json.JSONObject;

/**
 * The base of the form fields: a vertical box that reads its field's settings in initField and
 * gives its value as one JSON member, "id":value, in getFieldData.
 */
public abstract class GBFieldCommon extends LinearLayout {

    private static final long ERROR_DURATION_MS = 2500L;

    protected String mId;
    protected SettingsConstants.FormsFieldType mFieldType;
    protected boolean mIsRequired;
    protected boolean mIsRtl;
    protected String mInstructions;
    protected float mFieldTextSize;
    protected int mFieldTextColor;
    protected Typeface mFieldTextTypeface;
    protected float mFieldSubtitleSize;
    protected int mFieldSubtitleColor;
    protected Typeface mFieldSubtitleTypeface;
    protected int mFieldBorderColor;
    protected int mFieldInsideTextColor;

    public GBFieldCommon(Context context) {
        this(context, null);
    }

    public GBFieldCommon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GBFieldCommon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void initField(String sectionId, String fieldId) {
        mId = fieldId;
        mFieldType = Settings.getGbsettingsSectionsFieldsType(sectionId, fieldId);
        mIsRequired = Settings.getGbsettingsSectionsFieldsRequired(sectionId, fieldId);
        mIsRtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        mInstructions = Settings.getGbsettingsSectionsFieldsInstructions(sectionId, fieldId);
        GBSettingsFont titleFont = Settings.getGbsettingsSectionsFieldsTitlefont(sectionId);
        mFieldTextSize = titleFont.getSize();
        mFieldTextColor = titleFont.getColor();
        mFieldTextTypeface = titleFont.getTypeFace();
        GBSettingsFont subtitleFont = Settings.getGbsettingsSectionsFieldsSubtitlefont(sectionId);
        mFieldSubtitleSize = subtitleFont.getSize();
        mFieldSubtitleColor = subtitleFont.getColor();
        mFieldSubtitleTypeface = subtitleFont.getTypeFace();
        mFieldBorderColor = Settings.getGbsettingsSectionsFieldsBordercolor(sectionId);
        mFieldInsideTextColor = Settings.getGbsettingsSectionsFieldsInsidetextcolor(sectionId);
    }

    public boolean isRequired() {
        return mIsRequired;
    }

    public abstract boolean isFieldFilled();

    public abstract void animateFieldError();

    public abstract void cleanField();

    /** The field's value as one JSON member, "id":value; null or "" when the field has none. */
    public abstract String getFieldData();

    /** True when the field's content has the form its type asks for. */
    public abstract boolean isRegexOK();

    /** The text escaped for a JSON string: quotes, backslashes and line breaks. */
    protected String cleanQuotes(String s) {
        String quoted = JSONObject.quote(s == null ? "" : s);
        return quoted.substring(1, quoted.length() - 1);
    }

    protected void processErrorTranslateAnimationWithView(View v) {
        UiUtils.shake(v);
    }

    /**
     * A text of the field in its title font, or in its subtitle font, aligned to the reading
     * direction; gone when the text is blank.
     */
    protected TextView addText(String text, boolean subtitle) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(subtitle ? mFieldSubtitleSize : mFieldTextSize);
        view.setTextColor(subtitle ? mFieldSubtitleColor : mFieldTextColor);
        view.setTypeface(subtitle ? mFieldSubtitleTypeface : mFieldTextTypeface);
        view.setGravity(mIsRtl ? Gravity.END : Gravity.START);
        view.setVisibility(Utils.isStringValid(text) ? VISIBLE : GONE);
        addView(view);
        return view;
    }

    /** Shakes the field and shows its label in red for a moment. */
    protected void showLabelError(TextView label) {
        processErrorTranslateAnimationWithView(this);
        label.setTextColor(Color.RED);
        postDelayed(() -> label.setTextColor(mFieldTextColor), ERROR_DURATION_MS);
    }
}
