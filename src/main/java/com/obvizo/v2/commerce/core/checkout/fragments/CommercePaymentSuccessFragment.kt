/*
 * Shows the confirmation screen after a successful commerce payment. newInstance packs a section
 * id and a serialized payment response into the fragment arguments, and onCreate unpacks them into
 * lateinit fields. onViewCreated styles the background, alignment, fonts and home button from that
 * section's design settings. It then fills the texts with localized strings, putting in the order
 * number and email, and pads the content below the host activity's navbar. The home button returns
 * to the app's first section or root, and the accessibility title reuses the subtitle text.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.core.common.accessibility.IAccessibilityInterface
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.roots.BrowsingMenuControllerHelper
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class CommercePaymentSuccessFragment : Fragment(), IAccessibilityInterface {

    /**
     * Set only in onCreate from the arguments, so the fragment must be built through newInstance;
     * reading an unset lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var sectionId: String
    lateinit var paymentResponse: GBPaymentResponse
    /**
     * Assigned in onViewCreated from the host activity; only its height is read here.
     */
    lateinit var mNavbar: CommonNavbar

    companion object {
        private val EXTRA_SECTIONID: String = "EXTRA_SECTIONID"
        private val EXTRA_PAYMENTRESPONSE: String = "EXTRA_PAYMENTRESPONSE"
        private val LAYOUT_ID = com.nexolife.nancyamancio.GBCommerceModule.R.layout.commerce_payment_success

        /**
         * Passing the data as arguments rather than through constructor parameters lets it survive
         * when the system re-creates the fragment; the response goes in with putSerializable.
         */
        fun newInstance(sectionId: String, paymentResponse: GBPaymentResponse): CommercePaymentSuccessFragment {
            val fragment = CommercePaymentSuccessFragment()
            val args = Bundle()
            args.putString(EXTRA_SECTIONID, sectionId)
            args.putSerializable(EXTRA_PAYMENTRESPONSE, paymentResponse)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.run {
            // The !! throws if the arguments carry no section id, so a missing id fails at
            // creation rather than at the first settings lookup.
            sectionId = this.getString(EXTRA_SECTIONID)!!
            paymentResponse = this.getSerializable(EXTRA_PAYMENTRESPONSE) as GBPaymentResponse
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated without a parent and not attached; the fragment manager adds it to
        // the container after this returns.
        return inflater.inflate(LAYOUT_ID, null, false) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Root
        view.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        // A null alignment skips the whole block, and any other value reaches the empty else
        // branch, so in both cases the gravities from the layout stay as they are.
        Settings.getGbsettingsSectionsCheckoutConfirmHorizontalalign(sectionId)?.run {
            when (this) {
                SettingsConstants.HorizontalAlign.LEFT -> {
                    requireView().findViewById<LinearLayout>(R.id.view_container).setHorizontalGravity(Gravity.LEFT)
                    requireView().findViewById<GBTextView>(R.id.view_tv_title).gravity = Gravity.LEFT
                    requireView().findViewById<GBTextView>(R.id.view_tv_subtitle).gravity = Gravity.LEFT
                    requireView().findViewById<GBTextView>(R.id.view_tv_text).gravity = Gravity.LEFT
                }
                SettingsConstants.HorizontalAlign.CENTER -> {
                    // The container centers its children only horizontally, while each text view
                    // uses CENTER, which centers its text vertically as well as horizontally
                    // inside its own bounds.
                    requireView().findViewById<LinearLayout>(R.id.view_container).setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
                    requireView().findViewById<GBTextView>(R.id.view_tv_title).gravity = Gravity.CENTER
                    requireView().findViewById<GBTextView>(R.id.view_tv_subtitle).gravity = Gravity.CENTER
                    requireView().findViewById<GBTextView>(R.id.view_tv_text).gravity = Gravity.CENTER
                }
                SettingsConstants.HorizontalAlign.RIGHT -> {
                    requireView().findViewById<LinearLayout>(R.id.view_container).setHorizontalGravity(Gravity.RIGHT)
                    requireView().findViewById<GBTextView>(R.id.view_tv_title).gravity = Gravity.RIGHT
                    requireView().findViewById<GBTextView>(R.id.view_tv_subtitle).gravity = Gravity.RIGHT
                    requireView().findViewById<GBTextView>(R.id.view_tv_text).gravity = Gravity.RIGHT
                }
                else -> {}
            }
        }

        // Title
        requireView().findViewById<GBTextView>(R.id.view_tv_title).setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))

        // Subtitle
        requireView().findViewById<GBTextView>(R.id.view_tv_subtitle).setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))

        // Text
        requireView().findViewById<GBTextView>(R.id.view_tv_text).setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))

        // Button
        requireView().findViewById<GBButtonIcon>(R.id.view_btn_home).styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmHomebutton(sectionId, DesignSettings.DesignType.COMMERCE_BAG))

        // Content
        requireView().findViewById<GBTextView>(R.id.view_tv_title).text = Languages.getCommerceCheckoutPaymentConfirmTitle()
        // The literal "[X]" in the localized template is replaced by the order number, so a
        // template "Order [X]" with orderNum "1042" shows "Order 1042". Every occurrence is
        // replaced, and a template without the marker is shown unchanged.
        requireView().findViewById<GBTextView>(R.id.view_tv_subtitle).text = Languages.getCommerceCheckoutPaymentConfirmSubtitle().replace("[X]",paymentResponse.orderNum)
        // The "[EMAIL]" marker is replaced the same way with the email from the payment response.
        requireView().findViewById<GBTextView>(R.id.view_tv_text).text = Languages.getCommerceCheckoutPaymentConfirmText().replace("[EMAIL]",paymentResponse.email)
        requireView().findViewById<GBButtonIcon>(R.id.view_btn_home).text = Languages.getCommerceCheckoutPaymentConfirmReturnHomeButton()
        requireView().findViewById<GBButtonIcon>(R.id.view_btn_home).setOnClickListener {
            // The context is checked when the button is clicked. Inside an
            // AbsRootBrowsingActivity, the menu helper opens the first section and the activity
            // stays open. Any other host navigates to the root and then finishes the hosting
            // activity.
            when(context){
                is AbsRootBrowsingActivity -> BrowsingMenuControllerHelper.sendOpenFirstSectionAction(context)
                else -> {
                    GBLinksManager.instance().navigateToRoot(context)
                    activity?.finish()
                }
            }
        }

        // This unchecked cast throws ClassCastException unless the host is a
        // CommercePaymentSuccessActivity. The navbar height is then added to the container's
        // existing top padding, so a top padding of 16 with a navbar height of 56 becomes 72.
        mNavbar = (activity as CommercePaymentSuccessActivity).navbar

        // Shift the content below the navbar
        requireView().findViewById<LinearLayout>(R.id.view_container).setPadding(
            requireView().findViewById<LinearLayout>(R.id.view_container).paddingLeft,
            requireView().findViewById<LinearLayout>(R.id.view_container).paddingTop + mNavbar!!.navBarHeight,
            requireView().findViewById<LinearLayout>(R.id.view_container).paddingRight,
            requireView().findViewById<LinearLayout>(R.id.view_container).paddingBottom
        )


        // Turns off nested scrolling for the container, so it does not pass scroll events up to
        // scrolling parents that support nested scrolling.
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<LinearLayout>(R.id.view_container), false)
    }

    /***************************************/
    /*            Accessibility            */
    /***************************************/

    override fun getScreenTitleForAccessibility(): String = requireView().findViewById<GBTextView>(R.id.view_tv_subtitle).text.toString()
}
