/*
 * Supplies a recycler cell that shows the mandatory pickup form for an order held in LiveData.
 * getViewCell creates the view and initCell pads it. On each refreshCell the view receives the
 * current order, and its form container is shown or hidden depending on whether the view model's
 * selected shipping type is pickup. displayFields sets company and VAT field visibility from base
 * infos shared through CommerceFormValidator. A ready-to-pay observer, registered on the first
 * refresh, re-runs displayFields on the most recently refreshed holder while pickup stays
 * selected.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutMandatoryFormView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPickupMandatoryFormView
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod

/**
 * Mandatory checkout form cell for recycler view container.
 */
class CommerceFastCheckoutPickupMandatoryFormIndicator(data: LiveData<GBOrder>) : GBRecyclerViewIndicator<CommerceFastCheckoutPickupMandatoryFormView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(data) {

    /**
     * Null until the first refreshCell, and serves as the guard that keeps the ready-to-pay
     * observer to a single registration per indicator instance.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null
    /** The holder of the last refresh: the one the ready-to-pay observer refreshes. */
    private var mBoundHolder: GBRecyclerViewHolder<CommerceFastCheckoutPickupMandatoryFormView>? = null

    /**
     * The parent is not used, and the context is passed through as given.
     */
    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceFastCheckoutPickupMandatoryFormView {
        return CommerceFastCheckoutPickupMandatoryFormView(context)
    }

    override fun initCell(holder: GBRecyclerViewHolder<CommerceFastCheckoutPickupMandatoryFormView>?, parameters: CommonListCellBaseUIParameters?) {
        // A null parameters object passes a null section id to initUI.
        holder?.view?.initUI(parameters?.mSectionId)

        // The `!!` makes this throw when the holder, view or context is null, so initCell needs a
        // bound view.
        val horizontalMargin = holder?.view?.context?.resources!!.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        // Top padding is the negated side margin, which pulls content up by the same amount. For
        // example, a margin of 16 px gives padding (16, -16, 16, 0).
        holder?.view?.setPadding(horizontalMargin, -horizontalMargin, horizontalMargin, 0)
    }

    override fun refreshCell(holder: GBRecyclerViewHolder<CommerceFastCheckoutPickupMandatoryFormView>?, adapter: GBBaseRecyclerAdapter<*>?, parameters: CommonListCellBaseUIParameters?, position: Int, listViewScrollState: Int) {
        // Stored first so the observer targets the holder from the latest refresh, even if
        // recycling hands this cell a different holder.
        mBoundHolder = holder
        holder?.view?.updateOrder(objectData?.value)

        // Only PICKUP shows the form. Any other type, or a null view model or selection, hides the
        // whole container.
        if (holder?.view?.mViewModel?.mShippingTypeSelected?.value == GBShippingMethod.ShippingType.PICKUP) {
            displayFields(holder)
        } else {
            holder?.view?.findViewById<LinearLayout>(R.id.view_mandatory_container)?.visibility = View.GONE
        }

        // Register the ready-to-pay observer only once
        if (obsReadyToPayState == null) {
            // The observer checks the shipping type of this captured view model, not of
            // mBoundHolder's view.
            val viewModel: FastCheckoutViewModel? = holder?.view?.mViewModel
            obsReadyToPayState = Observer<ReadyToPayState> {
                // Refresh the pickup fields when the payment readiness changes
                if (viewModel?.mShippingTypeSelected?.value == GBShippingMethod.ShippingType.PICKUP) {
                    displayFields(mBoundHolder)
                }
            }
            obsReadyToPayState?.let {
                // Registered once per indicator with the view model of the first refresh; it
                // refreshes the holder of the last refresh. The view's context must be a
                // LifecycleOwner or the cast throws, and LiveData drops the observer when that
                // lifecycle is destroyed.
                viewModel?.mReadyToPayStateLive?.observe(holder!!.view!!.context as LifecycleOwner, it)
            }
        }
    }

    /**
     * Shows the container but never hides it; hiding for non-pickup is done in refreshCell.
     */
    fun displayFields(holder: GBRecyclerViewHolder<CommerceFastCheckoutPickupMandatoryFormView>?) {
        holder?.view?.findViewById<LinearLayout>(R.id.view_mandatory_container)?.visibility = View.VISIBLE

        val baseInfos = CommerceFormValidator.mCommerceBaseInfosLiveData?.value
        // Company
        if (baseInfos?.company_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
            holder?.view?.findViewById<GBProfileBasicField>(R.id.view_tv_company_mandatory_field)?.visibility = View.VISIBLE
        } else {
            holder?.view?.findViewById<GBProfileBasicField>(R.id.view_tv_company_mandatory_field)?.visibility = View.GONE
        }
        // Vat
        if (CommerceFormValidator.mCommerceBaseInfosLiveData?.value?.vat_number_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
            holder?.view?.findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_mandatory_field)?.visibility = View.VISIBLE
        } else {
            holder?.view?.findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_mandatory_field)?.visibility = View.GONE
        }
    }

    /**
     * The section id set here later reaches initUI through mSectionId in initCell.
     */
    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
