/*
 * Turns each block of the fast checkout page into a list cell driven by the shared order LiveData.
 * The abstract base maps the list framework's initCell and refreshCell onto initView and
 * refreshView, passing along the cell's section id. refreshView runs only while the order LiveData
 * holds a value. Some subclasses create a different view depending on whether GBApiUserManager
 * reports a logged-in user. Views that extend CommerceFastCheckoutBaseView get their mViewModel in
 * initUI during initView, and the later refresh steps read it. The address cell collapses for a
 * pickup, the payment cell pushes the preselected method into the view model, and the totals cell
 * puts payment behind a callback.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutBaseView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPaymentContainer
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutShippingMethodView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutShippingTypeView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsAddressView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsFormView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserFormContainer
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemsTotalView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod.ShippingType
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType.COMMERCE_BAG
import kotlinx.android.synthetic.main.commerce_checkout_order_total_layout.view.*
import kotlinx.android.synthetic.main.commerce_fast_checkout_userform_container.view.*

/** A block of the fast checkout page as a list cell: initialised once, then refreshed with each order. */
abstract class CommerceFastCheckoutBlockIndicator<V : View>(order: LiveData<GBOrder>) : GBRecyclerViewIndicator<V, LiveData<GBOrder>, CommonListCellBaseUIParameters>(order) {

    // One-time setup of a newly created cell view for the given section id; the subclasses call
    // the view's initUI here.
    abstract fun initView(view: V, sectionId: String)

    // Called with the current non-null order each time the cell is refreshed.
    abstract fun refreshView(view: V, order: GBOrder, sectionId: String)

    // The !! operators assume the framework always passes a holder and parameters; a null one
    // throws NullPointerException here.
    override fun initCell(holder: GBRecyclerViewHolder<V>?, parameters: CommonListCellBaseUIParameters?) = initView(holder!!.view, parameters!!.mSectionId)

    // Adapter, position and scroll state are ignored, so each refresh depends only on the order
    // and the section id.
    override fun refreshCell(holder: GBRecyclerViewHolder<V>?, adapter: GBBaseRecyclerAdapter<*>?, parameters: CommonListCellBaseUIParameters?, position: Int, listViewScrollState: Int) {
        // While the order LiveData has no value yet, nothing is refreshed and the view keeps the
        // state initView left it in.
        objectData.value?.let { refreshView(holder!!.view, it, parameters!!.mSectionId) }
    }

    // Fresh parameters that carry the section id, which initCell and refreshCell read back as
    // mSectionId.
    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters = CommonListCellBaseUIParameters().generateParameters(sectionId)
}

/** The guest's name, email and phone, or the logged-in customer's. */
class CommerceFastCheckoutUserDetailsIndicator(order: LiveData<GBOrder>) : CommerceFastCheckoutBlockIndicator<CommerceFastCheckoutBaseView>(order) {
    /**
     * The login state is read only when the cell view is created, so a cell that already exists
     * keeps the view it was built with.
     */
    override fun getViewCell(context: Context?, parent: ViewGroup?) =
        if (GBApiUserManager.instance().isLoggedIn) CommerceFastCheckoutUserDetailsView(context) else CommerceFastCheckoutUserDetailsFormView(context)

    /**
     * Both possible views are CommerceFastCheckoutBaseView, so both take their section and view
     * model from the base initUI.
     */
    override fun initView(view: CommerceFastCheckoutBaseView, sectionId: String) = view.initUI(sectionId)

    /**
     * Only the logged-in details view is refilled with each order; the guest form is not touched
     * on refresh.
     */
    override fun refreshView(view: CommerceFastCheckoutBaseView, order: GBOrder, sectionId: String) {
        (view as? CommerceFastCheckoutUserDetailsView)?.fillViews()
    }
}

/**
 * The shipping type cell; its view rebuilds its rows only when the order's set of types changes.
 */
class CommerceFastCheckoutShippingTypeIndicator(order: LiveData<GBOrder>) : CommerceFastCheckoutBlockIndicator<CommerceFastCheckoutShippingTypeView>(order) {
    override fun getViewCell(context: Context?, parent: ViewGroup?) = CommerceFastCheckoutShippingTypeView(context!!)
    override fun initView(view: CommerceFastCheckoutShippingTypeView, sectionId: String) = view.initUI(sectionId)
    override fun refreshView(view: CommerceFastCheckoutShippingTypeView, order: GBOrder, sectionId: String) = view.updateContent(order)
}

/**
 * The shipping method cell, which mirrors the type cell: created once, then handed each order
 * through updateContent.
 */
class CommerceFastCheckoutShippingMethodIndicator(order: LiveData<GBOrder>) : CommerceFastCheckoutBlockIndicator<CommerceFastCheckoutShippingMethodView>(order) {
    override fun getViewCell(context: Context?, parent: ViewGroup?) = CommerceFastCheckoutShippingMethodView(context!!)
    override fun initView(view: CommerceFastCheckoutShippingMethodView, sectionId: String) = view.initUI(sectionId)
    override fun refreshView(view: CommerceFastCheckoutShippingMethodView, order: GBOrder, sectionId: String) = view.updateContent(order)
}

/** The guest's address forms, or the logged-in customer's address cards, which the screen joins; none for a pickup. */
class CommerceFastCheckoutAddressIndicator(order: LiveData<GBOrder>, private val initAddressCards: (CommerceFastCheckoutUserDetailsAddressView) -> Unit) :
    CommerceFastCheckoutBlockIndicator<View>(order) {
    /**
     * Layout params are set here so that refreshView below can always change layoutParams.height,
     * which would otherwise be null on a view not yet attached.
     */
    override fun getViewCell(context: Context?, parent: ViewGroup?) =
        (if (GBApiUserManager.instance().isLoggedIn) CommerceFastCheckoutUserDetailsAddressView(context!!) else CommerceFastCheckoutUserFormContainer(context!!))
            .apply { layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }

    override fun initView(view: View, sectionId: String) {
        if (view is CommerceFastCheckoutUserFormContainer) {
            view.initUI(sectionId)
            // The billing form is shown only while the observed flag says the shipping address
            // differs from the billing one.
            view.setObserverOnIsDifferentShipping(Observer { view.view_userform_billing.visibility = if (it) View.VISIBLE else View.GONE })
            // The switch starts in line with the view model's current flag, so a value set before
            // this cell existed is shown; a null model or unset flag counts as unchecked.
            view.view_userform_shipping_toggle.setSwitchChecked(view.mViewModel?.mShippingFormDiffersFromBilling?.value == true)
        } else initAddressCards(view as CommerceFastCheckoutUserDetailsAddressView)
    }

    /**
     * Only the address cards view takes the order; the guest form container is left as it is.
     */
    override fun refreshView(view: View, order: GBOrder, sectionId: String) {
        (view as? CommerceFastCheckoutUserDetailsAddressView)?.updateContent(order)
        // The selected type is read only from a CommerceFastCheckoutBaseView that has a view
        // model; otherwise pickup is false and the cell stays shown.
        val pickup = (view as? CommerceFastCheckoutBaseView)?.mViewModel?.mShippingTypeSelected?.value == ShippingType.PICKUP
        // Example: a selected PICKUP gives GONE with height 0, while DELIVERY or no selection
        // gives VISIBLE with WRAP_CONTENT.
        view.visibility = if (pickup) View.GONE else View.VISIBLE
        // A list cell keeps its height when gone.
        view.layoutParams.height = if (pickup) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
    }
}

/** The payment methods; the pick is handed to the view model (the container does not pass it on). */
class CommerceFastCheckoutPaymentIndicator(order: LiveData<GBOrder>) : CommerceFastCheckoutBlockIndicator<CommerceFastCheckoutPaymentContainer>(order) {
    override fun getViewCell(context: Context?, parent: ViewGroup?) = CommerceFastCheckoutPaymentContainer(context!!)

    /**
     * Each non-null pick is sent to changePaymentMethodSelection by its radio button id; a null
     * pick is ignored.
     */
    override fun initView(view: CommerceFastCheckoutPaymentContainer, sectionId: String) {
        view.initUI(sectionId)
        view.radioGroupHandler.setRadioGroupListener { rbi -> rbi?.let { view.mViewModel.changePaymentMethodSelection(it.radioButtonID) } }
    }

    override fun refreshView(view: CommerceFastCheckoutPaymentContainer, order: GBOrder, sectionId: String) {
        // Runs before the check below, so that check reads the radio group's selection after this
        // order has been applied.
        view.updateCheckoutOrder(sectionId, order)
        // The container preselects a method on screen only: until a pick, that one is the choice.
        if (view.mViewModel.mPaymentMethodLiveData.value?.selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.UNKNOWN) {
            // With no radio selected, the view model's method stays UNKNOWN until the buyer picks
            // one.
            view.radioGroupHandler.currentSelection?.let { view.mViewModel.changePaymentMethodSelection(it.radioButtonID) }
        }
    }
}

/** The totals and the pay button, which pays only once the page's forms hold no error. */
class CommerceFastCheckoutTotalsIndicator(order: LiveData<GBOrder>, private val formsHaveNoError: () -> Boolean) :
    CommerceFastCheckoutBlockIndicator<CommerceCheckoutOrderItemsTotalView>(order) {
    override fun getViewCell(context: Context?, parent: ViewGroup?) = CommerceCheckoutOrderItemsTotalView(context!!)

    /**
     * UIParams is built as an anonymous subclass and filled with this section's COMMERCE_BAG
     * design settings: separator colour, fonts and buy button.
     */
    override fun initView(view: CommerceCheckoutOrderItemsTotalView, sectionId: String) {
        view.initUI(object : CommerceCheckoutOrderItemsTotalView.UIParams() {}.also {
            it.sectionId = sectionId
            it.separatorColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, COMMERCE_BAG)
            it.textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, COMMERCE_BAG)
            it.subtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, COMMERCE_BAG)
            it.checkoutButtonSettings = DesignSettings.getGbsettingsSectionsDesignBuybutton(sectionId, COMMERCE_BAG)
        })
        // formsHaveNoError is called on each tap; when it returns false, the tap does nothing
        // here.
        view.view_order_proceed_button.setOnClickListener { if (formsHaveNoError()) view.mViewModel.startPaymentFlow() }
    }

    /**
     * The totals are redrawn from each new order for this section.
     */
    override fun refreshView(view: CommerceCheckoutOrderItemsTotalView, order: GBOrder, sectionId: String) = view.updateContent(order, sectionId)
}
