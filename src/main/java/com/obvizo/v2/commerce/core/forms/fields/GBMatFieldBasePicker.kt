/*
 * Abstract base for form fields that open a picker instead of taking typed input. Each constructor
 * inflates the picker layout into this view, so the synthetic view references are usable once
 * construction ends. initField then styles the picker button from the colours and RTL flag set by
 * the parent initField, and calls the subclass's managePickerButtonClick. It then shows or
 * collapses the placeholder and instruction rows. Clicks are routed to an overlay, refreshes go to
 * the subclass's refreshData, and validation always passes.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.data.Settings
import kotlinx.android.synthetic.main.gb_mat_field_base_picker.view.*

abstract class GBMatFieldBasePicker : GBMatFieldCommon {

    // Inflating with attachToRoot true makes the layout's views children of this field, which
    // every later method relies on.
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_base_picker, this, true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_base_picker, this, true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_base_picker, this, true)
    }

    // super.initField must run first because it fills the colour, typeface, RTL, required and
    // instruction fields read below.
    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)

        /*Edittext*/view_field_picker_button.initDefaultMaterialTextFont()
        view_field_picker_button.setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
        view_field_picker_button.editText.setTextColor(mFieldInsideTextColor)
        // The subclass hooks its click handling in only after the button is styled, so its
        // listeners act on a configured view.
        view_field_picker_button.setRTL(mIsRtl)
        //Set content and picker button click listeners
        managePickerButtonClick()

        //Placeholder
        if (Utils.isStringValid(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)))
        {
            view_field_top_placeholder.textSize = mFieldTextSize.toFloat()
            view_field_top_placeholder.setTextColor(mFieldTextColor)
            view_field_top_placeholder.typeface = mFieldTextTypeface
            // The placeholder is looked up again here rather than reused from the check above. It
            // is shown only when that setting passes Utils.isStringValid; otherwise its visibility
            // stays as the layout defines it.
            view_field_top_placeholder.text = Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)
            view_field_top_placeholder.visibility = VISIBLE
            // In RTL mode the placeholder aligns to the end so that it reads from the right.
            view_field_top_placeholder.gravity = if(mIsRtl) Gravity.END else Gravity.START
        }

        //Instructions
        if (Utils.isStringValid(mInstructions)) {
            view_field_instructions.textSize = mFieldSubtitleSize.toFloat()
            view_field_instructions.setTextColor(mFieldSubtitleColor)
            view_field_instructions.typeface = mFieldSubtitleTypeface
            view_field_instructions.text = mInstructions
            view_field_instructions.gravity = if(!mIsRtl) Gravity.START else Gravity.END
        } else {//We remove the space between the picker and the overlay
            // With no instructions, the row's height and bottom margin are set to zero so no gap
            // is left. The cast assumes the instructions view sits in a RelativeLayout and throws
            // if it does not. Reassigning layoutParams makes the new values take effect.
            val params = view_field_instructions.layoutParams as RelativeLayout.LayoutParams
            params.height = 0
            params.bottomMargin = 0
            view_field_instructions.layoutParams = params
        }
    }

    // The listener is not attached to this view but to the overlay. The inner EditText is made
    // non-focusable so taps reach the overlay and no keyboard opens. If either view is null, the
    // call does nothing.
    override fun setOnClickListener(overlayOnClickListener: OnClickListener?) {
        if (view_field_picker_button != null && view_overlay != null) {
            view_field_picker_button.editText.isFocusable = false
            view_field_picker_button.editText.isFocusableInTouchMode = false
            view_overlay.visibility = View.VISIBLE
            view_overlay.setOnClickListener(overlayOnClickListener)
        }
    }

    abstract protected fun managePickerButtonClick()

    protected abstract fun refreshData()

    // A refresh request becomes a reload of the subclass's data.
    override fun refreshDisplayedContent() {
        refreshData()
    }

    // Picker fields always count as valid and filled, so they never block form submission. Error
    // animation and clearing do nothing.
    override fun isRegexOK(): Boolean {
        return true
    }

    override fun isFieldFilled(): Boolean {
        return true
    }

    override fun animateFieldError() {}

    override fun cleanField() {}

}
