package com.obvizo.v2.core.common.handlers;

import android.view.View;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of radio rows in a LinearLayout: it adds the rows, keeps at most one selected, and tells
 * its listener when the user picks a row. listData holds the ids the rows were built from.
 */
public class GBRadioGroupHandler {

    public interface RadioGroupListener {
        void onSelectionChange(RadioButtonInterface rbi);
    }

    /** A row of the group (a View). */
    public interface RadioButtonInterface {
        void changeSelectState(boolean selected);

        String getRadioButtonID();
    }

    private final LinearLayout mContainer;
    private final List<RadioButtonInterface> mListRadioButtons = new ArrayList<>();
    private List<String> mListData;
    private RadioButtonInterface mCurrentSelection;
    private RadioGroupListener mListener;

    public GBRadioGroupHandler(LinearLayout container) {
        mContainer = container;
    }

    /** Removes the rows and forgets the selection and the ids. */
    public void reset() {
        for (RadioButtonInterface rb : mListRadioButtons) {
            mContainer.removeView((View) rb);
        }
        mListRadioButtons.clear();
        mCurrentSelection = null;
        mListData = null;
    }

    public boolean isNewDataEquals(List<String> ids) {
        return mListData != null && mListData.equals(ids);
    }

    public void addRadioButton(RadioButtonInterface rb) {
        mListRadioButtons.add(rb);
        mContainer.addView((View) rb);
    }

    public List<String> getListData() {
        return mListData;
    }

    public void setListData(List<String> listData) {
        mListData = listData;
    }

    /** Selects the row of the id, and unselects the others (all of them for an unknown id). */
    public void selectRadioButtonById(String id) {
        mCurrentSelection = null;
        for (RadioButtonInterface rb : mListRadioButtons) {
            boolean selected = rb.getRadioButtonID().equals(id);
            rb.changeSelectState(selected);
            if (selected) mCurrentSelection = rb;
        }
    }

    public RadioButtonInterface getCurrentSelection() {
        return mCurrentSelection;
    }

    public void setRadioGroupListener(RadioGroupListener listener) {
        mListener = listener;
    }

    public List<RadioButtonInterface> getListRadioButtons() {
        return mListRadioButtons;
    }

    /** A tap on a row: it becomes the selection and the listener hears of it. */
    public void dispatchRadioButtonClick(RadioButtonInterface rb) {
        selectRadioButtonById(rb.getRadioButtonID());
        if (mListener != null) mListener.onSelectionChange(rb);
    }
}
