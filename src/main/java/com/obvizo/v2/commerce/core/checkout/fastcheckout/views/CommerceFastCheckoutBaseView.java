/*
 * Base of the fast checkout block views. initUI asks the activity's ViewModelProviders for a
 * FastCheckoutViewModel keyed by the section id, so every block initialised with the same id in
 * the same activity shares one instance. The view's context must be a FragmentActivity; any other
 * context makes the cast throw ClassCastException. mViewModel and mSectionID stay null until
 * initUI runs.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel;

/** The base of the fast checkout blocks: initUI binds the block to its section's fast checkout view model. */
public class CommerceFastCheckoutBaseView extends RelativeLayout {

    public FastCheckoutViewModel mViewModel;
    protected String mSectionID;

    public CommerceFastCheckoutBaseView(Context context) {
        super(context);
    }

    public CommerceFastCheckoutBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommerceFastCheckoutBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initUI(String sectionId) {
        mSectionID = sectionId;
        mViewModel = ViewModelProviders.of((FragmentActivity) getContext()).get(sectionId, FastCheckoutViewModel.class);
    }
}
