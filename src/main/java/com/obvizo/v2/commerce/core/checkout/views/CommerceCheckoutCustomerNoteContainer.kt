/*
 * A checkout section view that shows a title and a multi-line customer note field, styled from
 * design settings, and writes note edits into the order held by the view model. A constructor
 * inflates the layout, then initUI styles the field, attaches a text watcher and fills the field
 * with the order's current note. Each text change marks the form as editing and posts a delayed
 * update through one shared Handler, so a burst of typing leads to a single updateOrder call. A
 * parent can use getFieldViewWithError and displayFieldError to find and flag the field when it is
 * visible but not ready to be sent.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_checkout_customer_note_container.view.*

class CommerceCheckoutCustomerNoteContainer : CommerceCheckoutBaseView {

    val TAG = "CommerceCheckoutCustomerNoteContainer"

    val mNoteTextWatcher: TextWatcher
    // Shared by every call to updateOrderCustomerNoteOnServer, so clearing its queue cancels any
    // update still waiting to run.
    val mUpdateOrderDelayHandler: Handler

    companion object {
        /**
         * Delay in milliseconds between the last note change and the order update.
         */
        private const val TIME_TO_UPDATE_MULTIPLE = 1000L
    }

    // Every constructor inflates the layout into this view first, because initUI reaches the child
    // views through the synthetic references.
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_customer_note_container, this, true)
        mNoteTextWatcher = onNoteTextWatcher()
        mUpdateOrderDelayHandler = Handler()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_customer_note_container, this, true)
        mNoteTextWatcher = onNoteTextWatcher()
        mUpdateOrderDelayHandler = Handler()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_customer_note_container, this, true)
        mNoteTextWatcher = onNoteTextWatcher()
        mUpdateOrderDelayHandler = Handler()
    }

    // Field visibility and the starting text come from the view model's live data, so a missing
    // order or base info leaves the visibility null and the field empty.
    fun initUI(uiParams: UIParams) {
        super.initUI(uiParams.sectionId)

        // The section's checkout list background colour is combined with its configured opacity.
        setBackgroundColor(UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)))

        tv_customer_note_title.setGBSettingsFont(uiParams.titleFont)
        tv_customer_note_title.text = uiParams.titleText

        val params = GBAbsField.UIParams()
        params.mFieldBorderColor = uiParams.borderColor
        params.mLabelColor = uiParams.borderColor
        params.mFieldTextFont = uiParams.textFont

        // -- VIEW PLACE HOLDER TEXT
        var placeHolderText = uiParams.placeHolderText
        // A placeholder that Utils.isStringNonNull rejects is replaced by a fixed English prompt.
        if (!Utils.isStringNonNull(placeHolderText)) {
            placeHolderText = "Enter your message"
        }

        // -- init field
        view_tv_customer_note_field.initField(
                params,
                mViewModel?.mCommerceBaseInfosLiveData?.value?.customer_note_visibility)

        // -- field label and input settings
        view_tv_customer_note_field.setLabel(placeHolderText)
        view_tv_customer_note_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        // Together with the next three lines: multi-line input, no IME action on Enter, at most 4
        // visible lines and a 200 character cap.
        view_tv_customer_note_field.getEditText().setSingleLine(false)
        view_tv_customer_note_field.getEditText().imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
        view_tv_customer_note_field.getEditTextContainer().getEditText().maxLines = 4
        view_tv_customer_note_field.getEditTextContainer().setMaxLength(200)
        view_tv_customer_note_field.getEditTextContainer().getTextWatcherQueue().add(onNoteTextWatcher())
        view_tv_customer_note_field.getEditTextContainer().enableNestedScroll()
        view_tv_customer_note_field.getEditTextContainer().setLeftMargin(0)
        view_tv_customer_note_field.getEditTextContainer().setRightMargin(0)
        // Clears only the left and right padding and keeps the existing top and bottom values.
        view_tv_customer_note_field.getEditTextContainer().backgroundView.setPadding(
                0,
                view_tv_customer_note_field.getEditTextContainer().backgroundView.paddingTop,
                0,
                view_tv_customer_note_field.getEditTextContainer().backgroundView.paddingBottom)

        // -- set initial text
        val note = mViewModel?.mOrderLiveData?.value?.customerNote
        // The field is filled only when a usable note already exists on the order.
        if (Utils.isStringNonNull(note)) {
            view_tv_customer_note_field.setText(note)
        }
    }

    // Only onTextChanged acts. It reads the whole field text, not the changed range, so every
    // event carries the full current note.
    private fun onNoteTextWatcher() : TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                mViewModel?.changeEditingFormState(true)
                updateOrderCustomerNoteOnServer(true, view_tv_customer_note_field.getFieldData())
            }
        }
    }

    // Clears any pending update before deciding what to do. With no order it returns, and editing
    // stays in whatever state it was. When isDelayed is false, the note is applied at once. When
    // it is true, the note is applied after 1000 ms. For example, typing "a" and then "ab" within
    // a second drops the "a" runnable, and only "ab" is applied one second after the last
    // keystroke.
    fun updateOrderCustomerNoteOnServer(isDelayed: Boolean, newNote: String?) {

        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)
        if (mViewModel?.mOrderLiveData?.value == null) {
            return
        }

        // The editing state ends once the note is applied: at once, or when the delay has run.
        if (!isDelayed) mViewModel?.changeEditingFormState(false)

        if (isDelayed) {

            // delayed update, cancelled when the note changes again
            val runnable = object : Runnable {
                override fun run() {
                    mViewModel?.changeEditingFormState(false)
                    // The comparison runs when the runnable fires, so an unchanged note ends
                    // editing without calling updateOrder.
                    if (newNote != mViewModel?.mOrderLiveData?.value?.customerNote) {
                        // The order is flagged for the server before its note is replaced and
                        // updateOrder is called.
                        mViewModel?.mOrderLiveData?.value?.toUpdateOnServer = true
                        mViewModel?.mOrderLiveData?.value?.customerNote = newNote
                        mViewModel?.updateOrder()
                    }
                }
            }
            mUpdateOrderDelayHandler.postDelayed(runnable, TIME_TO_UPDATE_MULTIPLE)
        }else {
            if (newNote != mViewModel?.mOrderLiveData?.value?.customerNote) {
                mViewModel?.mOrderLiveData?.value?.toUpdateOnServer = true
                mViewModel?.mOrderLiveData?.value?.customerNote = newNote
                mViewModel?.updateOrder()
            }
        }
    }

    // With the default -1, any id is accepted. The field is returned only when it is visible and
    // isFieldReadyToBeSent is false.
    fun getFieldViewWithError(fieldId: Int = -1): View? {
        if (fieldId == R.id.view_tv_customer_note_field || fieldId == -1 ) {
            if (view_tv_customer_note_field.visibility == View.VISIBLE && !view_tv_customer_note_field.isFieldReadyToBeSent()) {
                return view_tv_customer_note_field
            }
        }
        return null
    }

    // Uses the same check as getFieldViewWithError and shows the shop's required-field message as
    // an animated error.
    fun displayFieldError(fieldId: Int = -1) {
        if (fieldId == R.id.view_tv_customer_note_field || fieldId == -1 ) {
            if (view_tv_customer_note_field.visibility == View.VISIBLE && !view_tv_customer_note_field.isFieldReadyToBeSent()) {
                view_tv_customer_note_field.animateFieldError(Languages.getShopErrorFieldRequired())
            }
        }
    }

    // Input to initUI. sectionId selects the design settings, and borderColor is used for both the
    // field border and its label.
    data class UIParams(
            val sectionId: String,
            val titleFont: GBSettingsFont,
            val titleText: String,
            val textFont: GBSettingsFont,
            private val placeHolderColor: Int,
            val placeHolderText: String,
            val borderColor: Int
    ) : BaseUIParameters()
}
