/*
 * Draws the profile's orders page into a ScrollView inside the navbar fragment's content. It
 * observes GBApiUserManager's user state for the life of the view, and each change clears the
 * page. A logged-in state starts loadOrders and fills the page when the reply comes; any other
 * state shows a button that opens LoginOrSignupV2Activity. showOrders styles each row with the
 * OrderUIParameters of this section.
 */
package com.obvizo.v2.commerce.core.users.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailCustomerNoteCell
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager

/**
 * The logged-in customer's orders: one line per order (number and total), with the order's note
 * under it when it has one. A logged-out user gets the login button.
 */
class OrdersSectionFragment : SimpleNavbarFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val page = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // The top padding equals the navbar's height, so the first row starts below the
            // navbar.
            setPadding(0, mNavbar.navBarHeight, 0, 0)
        }
        // When getContentView returns null, nothing is attached and the page never shows.
        getContentView()?.addView(ScrollView(requireContext()).apply { addView(page) })
        // viewLifecycleOwner stops updates once the view is destroyed, so this page is not rebuilt
        // after onDestroyView.
        GBApiUserManager.instance().userStateLiveData.observe(viewLifecycleOwner) { state ->
            page.removeAllViews()
            if (state == GBApiUserManager.UserState.LOGGEDIN) {
                GBApiUserManager.instance().loadOrders(object : CommerceAPIManagerListener<List<GBOrder>> {
                    override fun onRequestResponse(responseApi: CommerceAPIResponse<List<GBOrder>>) {
                        // isAdded keeps a late reply from reaching showOrders after the fragment
                        // has left its activity, since showOrders needs requireContext and
                        // resources. A failed reply leaves the page empty.
                        if (responseApi.isSuccess && isAdded) showOrders(page, responseApi.dataResponse)
                    }
                })
            } else {
                page.addView(GBButtonIcon(requireContext()).apply {
                    id = R.id.view_btn_login
                    text = Languages.getLogin()
                    setOnClickListener { LoginOrSignupV2Activity.startActivity(requireActivity(), false) }
                })
            }
        }
        return view
    }

    private fun showOrders(page: LinearLayout, orders: List<GBOrder>) {
        // The page is cleared again so it holds only these orders, whatever was added after the
        // observer cleared it.
        page.removeAllViews()
        val params = OrderUIParameters().generateParameters(mSectionId)
        val padding = resources.getDimensionPixelOffset(R.dimen.profile_order_cell_padding)
        for (order in orders) {
            page.addView(GBTextView(requireContext()).apply {
                setGBSettingsFont(params.mSubtitleFont)
                // There is no bottom padding, so a note cell, when there is one, sits right under
                // its line.
                setPadding(padding, padding, padding, 0)
                // [X] is replaced by the order number, or by an empty string when that is null.
                // With a text "Order [X]" and number 1042, the line reads "Order 1042", two
                // spaces, then the formatted total.
                text = "${Languages.getProfileOrder().replace("[X]", order.orderNum ?: "")}  ${CommerceUtils.getFormattedPrice(order.total)}"
            })
            // isNullOrBlank skips null, empty and whitespace-only notes, so a note of "  " gets no
            // cell.
            if (!order.customerNote.isNullOrBlank()) {
                page.addView(OrderDetailCustomerNoteCell(requireContext()).apply {
                    init(params)
                    setCustomerNoteTitle(Languages.getCommerceCheckoutCustomerNote())
                    setCustomerNoteText(order.customerNote)
                })
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(sectionId: String, sectionPosition: Int) = OrdersSectionFragment().apply { createBundle(sectionId, sectionPosition) }
    }
}
