/*
 * Shows the checkout block where the shopper picks a delivery day and a time slot, backed by a
 * CommerceCheckoutViewModel shared per section. initUI styles the view, wires the day and time
 * dropdowns and then starts the observers. Each slot-list emission from the view model is rebuilt
 * into mDeliverySlotsMap, which every later method reads. A day pick fills the time dropdown
 * through updateTimeDeliverySlots, and a time pick reaches the view model through
 * updateSelectedSlot. When no slot can be offered, an empty container and an orange banner replace
 * the dropdowns.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.utils.DeliverySlotsUtils
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import java.util.ArrayList
import java.util.HashMap

class CommerceCheckoutDeliverySlotsView : CommerceCheckoutBaseView {

    /**
     * Day key whose slots the time dropdown currently lists, set by the day listener and by
     * updateTimeDeliverySlots. While it is null, updateSelectedSlot and getFirstAvailableSlotOfDay
     * do nothing.
     */
    var mSelectedDay: String? = null
    /**
     * Day key to ordered slot list. It is null until the first slot emission and is replaced whole
     * on every emission, so indexes taken from an older map do not carry over.
     */
    var mDeliverySlotsMap: HashMap<String, List<GBDeliverySlots>>? = null

    /**
     * Each constructor inflates the same layout into this view; the widgets are only filled and
     * wired once initUI runs.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(
                R.layout.commerce_checkout_delivery_slots_layout, this, true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(
                R.layout.commerce_checkout_delivery_slots_layout, this, true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(
                R.layout.commerce_checkout_delivery_slots_layout, this, true)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        // ViewModel
        if (sectionId != null) {
            // The view model is fetched from the hosting activity under the section id, so every
            // view asking with the same id gets the same instance. The context must be a
            // FragmentActivity or the cast throws. With a null id no view model is fetched here,
            // and the view-model observers below are skipped through their safe calls.
            mViewModel = ViewModelProviders.of(context as FragmentActivity).get(sectionId, CommerceCheckoutViewModel::class.java)
        }

        // Style
        val uiParams = GBAbsField.UIParams()

        val type = DesignSettings.DesignType.COMMERCE_BAG

        // The subtitle font styles the field text, while the text font only lends its colour to
        // the labels and borders.
        val font = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, type)
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, type)
        uiParams.mFieldBackgroundColor = Color.TRANSPARENT
        uiParams.mFieldTextFont = font
        uiParams.mLabelColor = textFont.color
        uiParams.mFieldBorderColor = textFont.color

        // Title
        findViewById<GBTextView>(R.id.view_tv_title).text = Languages.getCommerceCheckoutDeliverySlotsSubtitle()

        // Empty view
        setupEmptyView()

        // Dropdowns
        with(findViewById<GBDeliverySlotDropdown>(R.id.view_dropdown_day_field)) {
            initFieldMaterialStyle(uiParams, false)
            setLabel(Languages.getCommerceCheckoutDeliverySlotsSelectDay())
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Selections made before any slots have arrived, or while the map is empty,
                    // are ignored.
                    if (mDeliverySlotsMap != null && mDeliverySlotsMap!!.isEmpty().not()) {
                        // The spinner position maps back to a day through the map's key iteration
                        // order. This holds only because the day list in updateDeliverySlotsDropdowns
                        // and the disabled indexes in getNotAvailableDayIndexes iterate the same
                        // unchanged map. If the map is replaced without refreshing the dropdown,
                        // positions point at the wrong day.
                        mSelectedDay = mDeliverySlotsMap!!.keys.toList()[position]
                        if (mSelectedDay != null) {
                            updateTimeDeliverySlots(mSelectedDay!!)
                        }
                    }
                }
            }
        }

        with(findViewById<GBDeliverySlotDropdown>(R.id.view_dropdown_time_field)) {
            initFieldMaterialStyle(uiParams, false)
            setLabel(Languages.getCommerceCheckoutDeliverySlotsSelectTimeSlot())
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The position is used directly as an index into the list of mSelectedDay.
                    updateSelectedSlot(position)
                }
            }
        }

        // Observers start last, so an emission that is delivered at once finds both dropdown
        // listeners already wired. Each initUI call registers another set of observers, and the
        // context must also be a LifecycleOwner.
        initObservers()
    }

    fun initObservers() {
        // User state
        GBApiUserManager.instance().userStateLiveData.observe(context as LifecycleOwner, Observer<GBApiUserManager.UserState> {
            // A logged-in user gets the title font for the title; any other state, not only logged
            // out, gets the block-title font.
            if (it == GBApiUserManager.UserState.LOGGEDIN) {
                findViewById<GBTextView>(R.id.view_tv_title).setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG))
            } else {
                findViewById<GBTextView>(R.id.view_tv_title).setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG))
            }
        })

        // Slots liveData
        mViewModel?.orderDeliverySlotsLiveData?.observe(context as LifecycleOwner, Observer<List<GBDeliverySlots>?> {
            mDeliverySlotsMap = DeliverySlotsUtils.getDeliverySlotsMap(it, false)

            // shippingType is null when the view model, its order LiveData or the order is
            // missing. Null passes both checks below, so with no order yet the container is shown.
            val shippingType = if (mViewModel != null && mViewModel!!.mOrderLiveData != null && mViewModel!!.mOrderLiveData.value != null)
                mViewModel!!.mOrderLiveData.value!!.shippingType else null
            if (shippingType != GBShippingMethod.ShippingType.TRANSPORT
                        && (mViewModel?.mOrderLiveData?.value?.shippingType != GBShippingMethod.ShippingType.UNKNOWN)) {
                findViewById<LinearLayout>(R.id.view_delivery_slots_container).visibility = View.VISIBLE

                // When the map has slots but none is selected yet, the first available slot is
                // pushed to the view model. The dropdowns are not refreshed in this pass. If no
                // slot is available, nothing is selected and the empty container shows.
                if (shouldUpdateDefaultSelection()) { // Defaut selection (first available slot of available dates)
                    val firstSlot = getFirstAvailableSlot()
                    if (firstSlot != null && mViewModel != null) {
                        mViewModel!!.updateDeliverySlotSelection(firstSlot)
                    } else if (firstSlot == null) {
                        displayEmptyContainer()
                    }
                    // Both branches return so that only the TRANSPORT and UNKNOWN shipping types
                    // reach the GONE line below.
                    return@Observer
                } else { // If mSelectedDeliverySlot exists, display it
                    updateDeliverySlotsDropdowns()
                    return@Observer
                }
            }

            findViewById<LinearLayout>(R.id.view_delivery_slots_container).visibility = View.GONE
        })

        // After a shipping method change, the empty state is shown only if no slots are known for
        // a shipping type that uses them. A filled map is left to the slots observer.
        mViewModel?.orderShippingMethodIdLiveData?.observe(context as LifecycleOwner, Observer<String> {
            val shippingType = if (mViewModel != null && mViewModel!!.mOrderLiveData != null && mViewModel!!.mOrderLiveData.value != null)
                mViewModel!!.mOrderLiveData.value!!.shippingType else null
            if (shippingType != GBShippingMethod.ShippingType.TRANSPORT
                    && (mViewModel?.mOrderLiveData?.value?.shippingType != GBShippingMethod.ShippingType.UNKNOWN)) {
                if (mDeliverySlotsMap == null || mDeliverySlotsMap!!.isEmpty()) {
                    displayEmptyContainer()
                }
            }
        })
    }

    fun setupEmptyView() {
        // Text
        val type = DesignSettings.DesignType.COMMERCE_BAG
        findViewById<GBTextView>(R.id.view_slots_tv_empty_message)
                .setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, type))
        findViewById<GBTextView>(R.id.view_slots_tv_empty_message).text = Languages.getCommerceCheckoutDeliverySlotsUnavailablePlaceholder()

        // Container
        val emptyContainerBorder = ShapeDrawable()
        // Stroke-only paint, so the drawable draws a 1 dp border in the option border colour and
        // no fill.
        emptyContainerBorder.paint.style = Paint.Style.STROKE
        emptyContainerBorder.paint.strokeWidth = UiUtils.convertDpToPixel(1f).toFloat()
        emptyContainerBorder.paint.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, type)
        findViewById<FrameLayout>(R.id.view_slots_empty_container).background = emptyContainerBorder
    }

    /*
        Manage views
     */
    fun shouldUpdateDefaultSelection(): Boolean {
        // True only when the map has slots and the view model holds no selection in
        // mSelectedDeliverySlot. It is also true when the view model or that LiveData is missing.
        // An empty or null map never asks for a default.
        return if (mDeliverySlotsMap != null && mDeliverySlotsMap!!.isEmpty().not()) {
            val deliverySlot = if (mViewModel != null && mViewModel!!.mSelectedDeliverySlot != null)
                mViewModel!!.mSelectedDeliverySlot.value else null
            deliverySlot == null
        } else {
            false
        }
    }

    fun updateDeliverySlotsDropdowns() {
        if (mDeliverySlotsMap != null && mDeliverySlotsMap!!.isEmpty().not()) {
            val daysStringList = ArrayList<String>()

            // The preselected day comes from the order's shipping method, not from
            // mSelectedDeliverySlot, which shouldUpdateDefaultSelection checks.
            val selectedSlot = mViewModel?.mOrderLiveData?.value?.shippingMethod?.selectedDeliverySlot

            for (key in mDeliverySlotsMap!!.keys) {
                daysStringList.add(key)
            }

            // Example: a map whose only key equals DayOfWeek.TODAY.value needs no day choice, so
            // its slots go straight to the time dropdown. Two keys, or a single key for another
            // day, keep the day dropdown visible.
            if (daysStringList.size == 1 && daysStringList.contains(DeliverySlotsUtils.DayOfWeek.TODAY.value)) { // Selected date = today, hide the dropdown and refresh time slots
                findViewById<RelativeLayout>(R.id.view_dropdown_day_field).visibility = View.GONE
                updateTimeDeliverySlots(DeliverySlotsUtils.DayOfWeek.TODAY.value!!)
            } else {
                findViewById<RelativeLayout>(R.id.view_dropdown_day_field).visibility = View.VISIBLE

                // Example: days [A, B, C] with a selected slot whose date maps to B give index 1.
                // With no selected slot, or a date whose day is not a key, the first day is used.
                var selectedDayIndex = 0
                if (selectedSlot != null) {
                    val selectedDate = DeliverySlotsUtils.getDayOfWeekFromDate(selectedSlot.date)
                    if (daysStringList.contains(selectedDate)) {
                        selectedDayIndex = daysStringList.indexOf(selectedDate)
                    }
                }

                with(findViewById<GBDeliverySlotDropdown>(R.id.view_dropdown_day_field)) {
                    // Disabled indexes line up with daysStringList because both walk the same key
                    // set of the current map.
                    setDisabledIndexList(getNotAvailableDayIndexes())
                    refreshSpinnerElements(daysStringList, selectedDayIndex)
                }
            }

            // Both branches with slots end here, so any earlier empty state is replaced by the
            // dropdowns.
            hideEmptyContainer()
        } else {
            // displayEmptyContainer posts a banner on every call. The visibility guard keeps
            // repeated empty refreshes from posting it again while the empty container is already
            // up.
            if (findViewById<FrameLayout>(R.id.view_slots_empty_container).visibility != View.VISIBLE) {
                displayEmptyContainer()
            }
        }
    }

    /**
     * Posts the no-slots warning to the checkout banner and swaps the dropdowns for the bordered
     * empty message.
     */
    fun displayEmptyContainer() {
        BannerMessageManager.getInstance().displayMessage(
                CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                Languages.getShopErrorNoDeliverySlotsAvailable(), BannerMessageManager.InfoBannerType.ORANGE_WARNING))
        findViewById<LinearLayout>(R.id.view_delivery_slots_dropdowns_container).visibility = View.GONE
        findViewById<FrameLayout>(R.id.view_slots_empty_container).visibility = View.VISIBLE
    }

    /**
     * Only swaps visibility back. A banner posted by displayEmptyContainer is not removed here.
     */
    fun hideEmptyContainer() {
        findViewById<LinearLayout>(R.id.view_delivery_slots_dropdowns_container).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.view_slots_empty_container).visibility = View.GONE
    }

    fun updateTimeDeliverySlots(selectedDay: String) {
        // The day is stored even when the map has no entry for it. In that case the time dropdown
        // keeps its old entries while later time picks look up the new day.
        mSelectedDay = selectedDay
        if (mDeliverySlotsMap != null && mDeliverySlotsMap!!.isEmpty().not() && mDeliverySlotsMap!![selectedDay] != null) {
            val timeSlotsStringList = ArrayList<String>()
            var selectedSlot = mViewModel?.mOrderLiveData?.value?.shippingMethod?.selectedDeliverySlot
            // Falls back to the first slot when the order has no selected slot or none of this
            // day's slots matches it.
            var selectedSlotIndex = 0

            val slots = mDeliverySlotsMap!![selectedDay]
            slots?.iterator().let { iterator ->
                while (iterator?.hasNext()!!) {
                    val item = iterator.next()
                    timeSlotsStringList.add(DeliverySlotsUtils.getTimeSlotString(item))
                    if (selectedSlot != null && DeliverySlotsUtils.compareDeliverySlots(item, selectedSlot)) {
                        // The index comes from indexOf on the day's list, so for equal items it is
                        // the first occurrence. If several items match the selection, the last one
                        // wins. Example: slots [s0, s1, s2] where s2 matches gives 2.
                        selectedSlotIndex = mDeliverySlotsMap!![selectedDay]?.indexOf(item)!!
                    }
                }
            }

            findViewById<GBDeliverySlotDropdown>(R.id.view_dropdown_time_field).let {
                // Example: slots [unavailable, available, available] disable index 0 in the time
                // dropdown.
                it.setDisabledIndexList(getNotAvailableSlotsIndexes(selectedDay))
                it.refreshSpinnerElements(timeSlotsStringList, selectedSlotIndex)
            }
        }
    }

    /**
     * Turns a time-dropdown position into a slot selection in the view model.
     */
    fun updateSelectedSlot(selectedIndex: Int) {
        if (mDeliverySlotsMap != null && mDeliverySlotsMap!!.isEmpty().not() && mSelectedDay != null) {
            val slotsList = mDeliverySlotsMap!![mSelectedDay]
            // Picking the slot the order already holds does nothing, as does an index past the end
            // of the day's list.
            if (slotsList != null && slotsList.size > selectedIndex && DeliverySlotsUtils.compareDeliverySlots(
                            slotsList[selectedIndex], mViewModel?.mOrderLiveData?.value?.shippingMethod?.selectedDeliverySlot).not()) {
                val selectedSlot = slotsList[selectedIndex]
                // A slot with a null available flag throws here. The same applies in
                // getNotAvailableSlotsIndexes, getFirstAvailableSlot and getFirstAvailableSlotOfDay.
                if (selectedSlot.available!!) {
                    mViewModel?.updateDeliverySlotSelection(selectedSlot)
                } else {    // Selected value disabled in spinner
                    // A disabled slot is not pushed. Instead the time dropdown moves to the day's
                    // first available slot. If the day has none, the selection stays where it is
                    // and the view model is not updated.
                    val firstSlot = getFirstAvailableSlotOfDay()
                    if (firstSlot != null) {
                        findViewById<GBDeliverySlotDropdown>(R.id.view_dropdown_time_field)
                                .setSelection(mDeliverySlotsMap!![mSelectedDay]!!.indexOf(firstSlot))
                    }
                }
            }
        }
    }

    /*
        Private method date / slots
     */
    private fun getNotAvailableDayIndexes(): ArrayList<Int> {
        // Example: keys [A, B, C] with available days [A, C] give [1]. When no day at all is
        // available, the list stays empty and no day is disabled.
        val disabledDatesList: ArrayList<Int> = ArrayList()
        val availableDays = DeliverySlotsUtils.getDeliverySlotsDaysAvailable(mDeliverySlotsMap)
        if (availableDays.isEmpty().not() && mDeliverySlotsMap != null) {
            var i = 0
            for (key in mDeliverySlotsMap!!.keys) {
                if (availableDays.contains(key).not()) {
                    disabledDatesList.add(i)
                }
                i++
            }
        }
        return disabledDatesList
    }

    private fun getNotAvailableSlotsIndexes(selectedDay: String): ArrayList<Int> {
        val disabledSlotsList: ArrayList<Int> = ArrayList()

        // An entry missing for the day yields an empty list, so every slot stays enabled.
        if (Utils.isStringValid(selectedDay) && mDeliverySlotsMap != null && mDeliverySlotsMap!![selectedDay] != null) {
            var i = 0
            for (slot in mDeliverySlotsMap!![selectedDay]!!) {
                if (slot.available!!.not()) {
                    disabledSlotsList.add(i)
                }
                i++
            }
        }

        return disabledSlotsList
    }

    /**
     * Walks days in the map's entry order and slots in list order, and returns the first available
     * slot. It returns null for a null map or when every slot is unavailable. The slots observer
     * pushes this as the default selection.
     */
    private fun getFirstAvailableSlot(): GBDeliverySlots? {
        if (mDeliverySlotsMap != null) {
            val entrySetIter = mDeliverySlotsMap!!.entries
            val daysIter = entrySetIter.iterator()
            while (daysIter.hasNext()) {
                val slotsIter = daysIter.next().value.iterator()
                while (slotsIter.hasNext()) {
                    val item = slotsIter.next()
                    if (item.available!!) {
                        return item
                    }
                }
            }
        }
        return null
    }

    /**
     * Same scan as getFirstAvailableSlot, limited to the list of mSelectedDay. It returns null
     * when no day is selected or that day has no entry.
     */
    private fun getFirstAvailableSlotOfDay(): GBDeliverySlots? {
        if (mDeliverySlotsMap != null && mSelectedDay != null && mDeliverySlotsMap!![mSelectedDay] != null) {
            val slotsIter = mDeliverySlotsMap!![mSelectedDay]!!.iterator()
            while (slotsIter.hasNext()) {
                val item = slotsIter.next()
                if (item.available!!) {
                    return item
                }
            }
        }
        return null
    }
}
