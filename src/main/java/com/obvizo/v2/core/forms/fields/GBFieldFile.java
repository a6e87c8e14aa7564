/*
 * Lets the user pick a file and sends it Base64-encoded. The button starts the picker from the
 * fragment that holds this view and sets mIsPicking. The result comes back through that fragment
 * to onActivityResult. There the whole file is read into memory, encoded into mContent and its
 * name shown. mContent set or null is the filled state that the other methods check, and
 * cleanField resets it.
 */
package com.obvizo.v2.core.forms.fields;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.Button;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A file of the user's, under the field's placeholder: its button opens the system's file picker
 * through the fragment that shows the form, which hands the result back to onActivityResult. Its
 * value is the file's name and its content in Base64, e.g. "cv":{"name":"cv.pdf","content":"JVBE..."},
 * or "" while no file is chosen.
 */
public class GBFieldFile extends GBFieldCommon {

    /**
     * One request code shared by every file field; mIsPicking tells which field opened the picker.
     */
    public static final int REQUEST_PICK_FILE = 0x46;

    private TextView mLabel;
    private TextView mFileName;
    private String mContent;
    private boolean mIsPicking;

    public GBFieldFile(Context context) {
        super(context);
    }

    public GBFieldFile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBFieldFile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initField(String sectionId, String fieldId) {
        super.initField(sectionId, fieldId);
        mLabel = addText(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired), false);
        Button button = new Button(getContext());
        button.setText(Languages.getFormChooseFile());
        button.setOnClickListener(v -> {
            // Set before the picker starts so the result can be matched to this field.
            mIsPicking = true;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
            // findFragment throws IllegalStateException when this view is not inside a fragment.
            FragmentManager.findFragment(this).startActivityForResult(intent, REQUEST_PICK_FILE);
        });
        addView(button);
        // Null text, so the name view starts gone until a file is read.
        mFileName = addText(null, true);
        addText(mInstructions, true);
    }

    /** Takes the file the picker returned, when this field opened the picker. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_FILE || !mIsPicking) {
            return;
        }
        // Cleared even when the user cancels, so a later result opened by another field is not
        // taken here.
        mIsPicking = false;
        Uri uri = data == null ? null : data.getData();
        // A cancel or a missing URI leaves any file chosen before in place.
        if (resultCode != Activity.RESULT_OK || uri == null) {
            return;
        }
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8 KiB chunks: a 20,000-byte file takes 8192, 8192 and 3616. Base64 makes it
            // 26,668 characters, 4 for every 3 bytes, rounded up.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // NO_WRAP keeps the encoding on one line, so it can go into a JSON string as it is.
            mContent = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            // The name shown is the URI's last path segment; getFieldData sends that same text as
            // the file name.
            mFileName.setText(uri.getLastPathSegment());
            mFileName.setVisibility(VISIBLE);
        } catch (Exception e) {
            GBLog.e("GBFieldFile", "Cannot read the chosen file", e);
        }
    }

    @Override
    public boolean isFieldFilled() {
        return mContent != null;
    }

    @Override
    public void animateFieldError() {
        showLabelError(mLabel);
    }

    @Override
    public void cleanField() {
        mContent = null;
        // Only the name view is hidden; its text is read again only once mContent is set.
        mFileName.setVisibility(GONE);
    }

    @Override
    public String getFieldData() {
        if (mContent == null) {
            // No file gives "id":"", which is not empty, so the member is still posted.
            return "\"" + mId + "\":\"\"";
        }
        // The name is escaped with cleanQuotes; Base64 characters need no escaping inside a JSON
        // string.
        return "\"" + mId + "\":{\"name\":\"" + cleanQuotes(mFileName.getText().toString()) + "\",\"content\":\"" + mContent + "\"}";
    }

    @Override
    public boolean isRegexOK() {
        return true;
    }
}
