/*
 * Builds a vertical page beneath the navbar: the list fills the space left over, with the subtotal
 * row and the checkout button below it. For as long as the view lives, it observes the bag's
 * lines. Each update adjusts the quantities, replaces the list's contents and recomputes whether
 * checkout is enabled. Every resume asks the repository to reload the bag, so the observer gets
 * fresh lines each time the screen comes back.
 */
package com.obvizo.v2.commerce.core.bag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.common.bagreminder.adapters.BagReminderAdapter
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderSubtotalContainer
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.common.navbar.NavbarSettings
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType.COMMERCE_BAG
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign

/** The bag section: the bag's lines, its subtotal and the way into checkout. */
class CommerceBagFragment : SimpleNavbarFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val context = requireContext()
        val page = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The top padding matches the navbar height, so the page's content starts below the
            // navbar.
            setPadding(0, mNavbar.navBarHeight, 0, 0)
            setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId, COMMERCE_BAG))
        }
        val adapter = BagReminderAdapter(requireActivity(), mSectionId)
        val list = GBRecyclerView(context, null).apply {
            id = R.id.view_recycler_view
            setGBAdapter(adapter)
        }
        // A height of 0 with weight 1 makes the list take whatever height the subtotal and the
        // button leave; -1 is MATCH_PARENT.
        page.addView(list, LinearLayout.LayoutParams(-1, 0, 1f))
        page.addView(BagReminderSubtotalContainer(context).apply { initUI(mSectionId, requireActivity()) })
        val checkout = GBButtonIcon(context).apply {
            styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignBuybutton(mSectionId, COMMERCE_BAG))
            text = Languages.getCommerceBagCheckout()
            setOnClickListener { CommerceCheckoutActivity.startActivity(context, mSectionId) }
        }
        page.addView(checkout, LinearLayout.LayoutParams(-1, resources.getDimensionPixelSize(com.nexolife.nancyamancio.R.dimen.gbbutton_lvl1_min_height)))
        // If getContentView returns null, the page is not attached, but the inherited view is
        // still returned.
        getContentView()?.addView(page)

        // Tied to viewLifecycleOwner, so the observer ends with the view and a recreated view
        // registers a fresh one. Quantities are adjusted before the adapter gets the lines.
        CommerceRepository.getInstance().bagRepository.listBagVariants.observe(viewLifecycleOwner, Observer { lines ->
            CommerceBagRepositoryData.adjustBagQuantities(lines)
            adapter.addListData(lines, true)
            // An empty bag, or one where every line is out of stock, leaves checkout disabled.
            checkout.isEnabled = lines.isNotEmpty() && !CommerceBagRepositoryData.isWholeBagOutOfStock(lines)
        })
        // A section at the root gets no title from here.
        if (!Settings.isSectionOnRoot(mSectionId)) {
            mNavbar.setTitle(Settings.getGbsettingsSectionsTitle(mSectionId), NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(mSectionId) == HorizontalAlign.CENTER)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, for example when returning from checkout.
        CommerceRepository.getInstance().loadCommerceBag()
    }

    companion object {
        @JvmStatic
        fun newInstance(sectionId: String, sectionPosition: Int): SimpleNavbarFragment =
            CommerceBagFragment().apply { createBundle(sectionId, sectionPosition) }
    }
}
