/*
 * Shows the order confirmation screen after an offline payment has been placed. `newInstance`
 * packs the section id and payment response into the arguments, and `onCreate` reads them back.
 * `onViewCreated` then styles the screen from per-section design settings and fills in localized
 * texts with placeholders replaced from the response. It also wires the home button and pushes the
 * content below the navbar of the hosting `CommercePaymentSuccessActivity`. The order matters:
 * arguments must be set before `onCreate`, and the host must be that activity type.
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
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign

class CommerceMercadoPagoOfflinePaymentSuccessFragment : Fragment(), IAccessibilityInterface {
    /**
     * Assigned in `onViewCreated` from the host activity and used only to read the navbar height.
     */
    lateinit var mNavbar: CommonNavbar

    /**
     * Both `lateinit` fields stay unset when arguments are null, so `onViewCreated` would throw on
     * first access.
     */
    lateinit var sectionId: String
    lateinit var paymentResponse: GBPaymentResponse

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The `!!` throws if the section id entry is absent.
            sectionId = it.getString(EXTRA_SECTIONID)!!
            // The cast throws if the entry is missing or holds another type.
            paymentResponse = it.getSerializable(EXTRA_PAYMENTRESPONSE) as GBPaymentResponse
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(LAYOUT_ID, null, false) as ViewGroup

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor(sectionId, DesignType.COMMERCE_BAG))

        // Container gravity places the child views, while each text view's gravity aligns its own
        // lines. CENTER uses `CENTER_HORIZONTAL` on the container, so vertical placement is left
        // unchanged. Any other value leaves the layout defaults.
        when (Settings.getGbsettingsSectionsCheckoutConfirmHorizontalalign(sectionId)) {
            HorizontalAlign.LEFT -> {
                requireView().findViewById<LinearLayout>(R.id.view_container).setHorizontalGravity(Gravity.LEFT)
                requireView().findViewById<GBTextView>(R.id.view_tv_title).gravity = Gravity.LEFT
                requireView().findViewById<GBTextView>(R.id.view_tv_subtitle).gravity = Gravity.LEFT
                requireView().findViewById<GBTextView>(R.id.view_tv_text).gravity = Gravity.LEFT
            }
            HorizontalAlign.CENTER -> {
                requireView().findViewById<LinearLayout>(R.id.view_container).setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
                requireView().findViewById<GBTextView>(R.id.view_tv_title).gravity = Gravity.CENTER
                requireView().findViewById<GBTextView>(R.id.view_tv_subtitle).gravity = Gravity.CENTER
                requireView().findViewById<GBTextView>(R.id.view_tv_text).gravity = Gravity.CENTER
            }
            HorizontalAlign.RIGHT -> {
                requireView().findViewById<LinearLayout>(R.id.view_container).setHorizontalGravity(Gravity.RIGHT)
                requireView().findViewById<GBTextView>(R.id.view_tv_title).gravity = Gravity.RIGHT
                requireView().findViewById<GBTextView>(R.id.view_tv_subtitle).gravity = Gravity.RIGHT
                requireView().findViewById<GBTextView>(R.id.view_tv_text).gravity = Gravity.RIGHT
            }
            else -> {
            }
        }

        requireView().findViewById<GBTextView>(R.id.view_tv_title).apply {
            setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTitlefont(sectionId, DesignType.COMMERCE_BAG))
            text = Languages.getCommerceCheckoutPaymentConfirmTitle()
        }

        requireView().findViewById<GBTextView>(R.id.view_tv_subtitle).apply {
            setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont(sectionId, DesignType.COMMERCE_BAG))
            // Every "[X]" is replaced with the order number. For example, "Order [X] confirmed"
            // with orderNum "1042" becomes "Order 1042 confirmed".
            text = Languages.getCommerceCheckoutPaymentConfirmSubtitle().replace("[X]", paymentResponse.orderNum)
        }

        requireView().findViewById<GBTextView>(R.id.view_tv_text).apply {
            setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTextfont(sectionId, DesignType.COMMERCE_BAG))
            // Every "[EMAIL]" is swapped for the address carried in the payment response.
            text = Languages.getCommerceCheckoutOfllinePaymentConfirmText().replace("[EMAIL]", paymentResponse.email)
        }

        requireView().findViewById<GBButtonIcon>(R.id.view_btn_home).apply {
            // Level 1 styling is combined with the section-specific home button design.
            styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmHomebutton(sectionId, DesignType.COMMERCE_BAG))
            text = Languages.getCommerceCheckoutPaymentConfirmReturnHomeButton()
            setOnClickListener {
                val fragmentContext = this@CommerceMercadoPagoOfflinePaymentSuccessFragment.context
                // Outside a root browsing activity, the links manager navigates to the root and
                // the host is finished, so this screen does not stay on the back stack. Inside
                // one, the first section is opened instead and nothing is finished.
                if (fragmentContext !is AbsRootBrowsingActivity) {
                    GBLinksManager.instance().navigateToRoot(fragmentContext)
                    activity?.finish()
                } else {
                    BrowsingMenuControllerHelper.sendOpenFirstSectionAction(fragmentContext)
                }
            }
        }

        // The cast throws `ClassCastException` if the fragment is hosted by another activity. The
        // padding step keeps left, right and bottom padding and adds the navbar height to the top.
        // For example, 16 px of top padding plus a 56 px navbar gives 72 px.
        mNavbar = (activity as CommercePaymentSuccessActivity).navbar
        // Push the content below the navbar
        requireView().findViewById<LinearLayout>(R.id.view_container).setPadding(requireView().findViewById<LinearLayout>(R.id.view_container).paddingLeft,
                requireView().findViewById<LinearLayout>(R.id.view_container).paddingTop + mNavbar!!.getNavBarHeight(),
                requireView().findViewById<LinearLayout>(R.id.view_container).paddingRight,
                requireView().findViewById<LinearLayout>(R.id.view_container).paddingBottom)
        // Stops the container from dispatching nested scroll events to a coordinating parent.
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<LinearLayout>(R.id.view_container), false)
    }

    /**
     * Uses the subtitle, which already contains the substituted order number. It requires the view
     * to exist.
     */
    override fun getScreenTitleForAccessibility(): String = requireView().findViewById<GBTextView>(R.id.view_tv_subtitle).text.toString()

    companion object {
        private const val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private const val EXTRA_PAYMENTRESPONSE = "EXTRA_PAYMENTRESPONSE"
        private val LAYOUT_ID = R.layout.commerce_offline_payment_success

        // Builds the arguments bundle that `onCreate` reads; the payment response travels as a
        // `Serializable`.
        fun newInstance(sectionId: String, paymentResponse: GBPaymentResponse) = CommerceMercadoPagoOfflinePaymentSuccessFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_SECTIONID, sectionId)
                putSerializable(EXTRA_PAYMENTRESPONSE, paymentResponse)
            }
        }
    }
}
