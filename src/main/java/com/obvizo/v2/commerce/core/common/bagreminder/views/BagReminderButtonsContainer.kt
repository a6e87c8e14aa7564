/*
 * Builds the two-button footer of a bag reminder: a secondary button that opens the bag section
 * and a primary button that starts checkout. Each constructor inflates the same layout into this
 * view and pads it sideways. initUI must then be called with a section id to style, label and wire
 * both buttons. A click disables the tapped button, navigates, and then notifies the listener.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.common.bagreminder.interfaces.BagReminderListener
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinkNavigationController
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType.COMMERCE_BAG
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.bag_reminder_buttons_view.view.*

class BagReminderButtonsContainer : RelativeLayout {

    constructor(context: Context?) : super(context) {
        // All three constructors repeat this inflate-and-pad sequence, so a change to one must be
        // copied to the other two.
        LayoutInflater.from(getContext()).inflate(R.layout.bag_reminder_buttons_view, this, true)

        // Only left and right padding is set; top and bottom stay zero.
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, 0, padding, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.bag_reminder_buttons_view, this, true)

        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, 0, padding, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.bag_reminder_buttons_view, this, true)

        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, 0, padding, 0)
    }

    fun initUI(sectionId: String, bagReminderListener: BagReminderListener) {
        // The see-bag button gets level 2 with the see-bag design, while checkout below gets level
        // 1 with the buy-button design.
        view_see_button.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignSeeBagButton(sectionId, COMMERCE_BAG))
        view_see_button.setText(Languages.getCommerceBagSeeBag())
        // One line with an ellipsis at the end keeps long labels from making the button taller.
        view_see_button.textView.maxLines = 1
        view_see_button.textView.ellipsize = TextUtils.TruncateAt.END
        view_see_button.setOnClickListener(View.OnClickListener {
            // The tapped view is disabled first, so a quick second tap cannot start navigation
            // twice.
            it?.apply { isEnabled = false }
            // The destination is the section registered for the commerce bag module, not the
            // sectionId passed in.
            GBLinkNavigationController.openSectionNavigation(context, Settings.getSectionIdForModule(ModuleType.COMMERCE_BAG))
            bagReminderListener.onSeeBagButtonClick()
        })

        var params = view_see_button.layoutParams
        // The height comes from the level-1 minimum in a different R class, so this level-2 button
        // matches the level-1 height.
        params.height = resources.getDimensionPixelSize(com.nexolife.nancyamancio.R.dimen.gbbutton_lvl1_min_height)
        view_see_button.layoutParams = params

        view_checkout_button.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignBuybutton(sectionId, COMMERCE_BAG))
        view_checkout_button.setText(Languages.getCommerceBagCheckout())
        view_checkout_button.textView.maxLines = 1
        view_checkout_button.textView.ellipsize = TextUtils.TruncateAt.END
        view_checkout_button.setOnClickListener(View.OnClickListener {
            it?.apply { isEnabled = false }
            // Checkout opens for the sectionId given to initUI, and the listener is told
            // afterwards.
            CommerceCheckoutActivity.startActivity(context, sectionId)
            bagReminderListener.onCheckoutButtonClick()
        })
    }
}
