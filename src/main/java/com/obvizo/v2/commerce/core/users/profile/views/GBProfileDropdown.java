package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;
import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter;
import com.obvizo.v2.core.common.views.GBSpinner;
import com.obvizo.v2.core.forms.utils.FormFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * A labelled spinner field. Spinner positions are positions in the list it was given. With an
 * empty choice, the empty choice is a hint shown after the last position: nothing is selected
 * then, and an empty list leaves the spinner without items.
 */
public class GBProfileDropdown extends GBAbsField {

    protected List<String> mChoices = new ArrayList<>();
    protected FormsDrowpdownCustomAdapter mAdapter;
    protected GBSpinner mSpinner;
    protected UIParams mUIParams = new UIParams();

    public GBProfileDropdown(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GBProfileDropdown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSpinner = new GBSpinner(context);
        setInputView(mSpinner);
    }

    public void initFieldMaterialStyle(UIParams params, boolean required) {
        mUIParams = params;
        applyUIParams(params);
        mSpinner.setBackground(FormFactory.createFieldBackground(getContext(), params.mFieldBackgroundColor, params.mFieldBorderColor, true));
    }

    public AdapterView.OnItemSelectedListener getOnItemSelectedListener() {
        return mSpinner.getOnItemSelectedListener();
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mSpinner.setOnItemSelectedListener(listener);
    }

    /** Shows the elements and selects the given position (none when it is out of the list). */
    public void refreshSpinnerElements(List<String> elements, int selection) {
        mChoices = elements;
        setAdapter(elements, elements.size());
        if (selection >= 0 && selection < elements.size()) {
            mSpinner.setSelection(selection);
        }
    }

    /** Shows the elements after an empty choice; selection 0 is the empty choice, n the n-th element. */
    public void refreshSpinnerElementsWithEmptyChoice(List<String> elements, int selection) {
        mChoices = elements;
        List<String> items = new ArrayList<>(elements);
        items.add("");
        setAdapter(items, elements.size());
        mSpinner.setSelection(selection > 0 && selection <= elements.size() ? selection - 1 : elements.size());
    }

    private void setAdapter(List<String> items, int count) {
        mAdapter = new FormsDrowpdownCustomAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, items,
                mUIParams.mFieldTextFont.getColor(), 16, mUIParams.mFieldTextFont.getTypeFace(), true, false) {
            @Override
            public int getCount() {
                return count;
            }
        };
        mSpinner.setAdapter(mAdapter);
    }

    public Spinner getSpinner() {
        return mSpinner;
    }

    public boolean hasOptionSelected() {
        int position = mSpinner.getSelectedItemPosition();
        return position >= 0 && position < mSpinner.getCount();
    }

    public void setSelection(int position) {
        mSpinner.setSelection(position);
    }

    @Override
    public String getFieldData() {
        return hasOptionSelected() ? mChoices.get(mSpinner.getSelectedItemPosition()) : "";
    }
}
