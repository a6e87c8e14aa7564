package com.obvizo.v2.commerce.core.checkout.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel;

/**
 * The base of the checkout blocks. initUI binds the block to its section's checkout view model,
 * which every block of the activity shares through the section id.
 */
public class CommerceCheckoutBaseView extends RelativeLayout {

    public CommerceCheckoutViewModel mViewModel;
    protected String mSectionID;

    public CommerceCheckoutBaseView(Context context) {
        super(context);
    }

    public CommerceCheckoutBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommerceCheckoutBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initUI(String sectionId) {
        mSectionID = sectionId;
        mViewModel = ViewModelProviders.of((FragmentActivity) getContext()).get(sectionId, CommerceCheckoutViewModel.class);
    }
}
