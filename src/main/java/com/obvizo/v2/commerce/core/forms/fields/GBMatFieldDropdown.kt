/*
 * Shows a spinner whose choices come from Settings for the given section and field, and reports
 * the picked choice as a quoted JSON key/value pair. A constructor inflates the layout, then
 * initField must run before the other methods, because it builds mAdapter, which getFieldData
 * dereferences with !!. A blank entry is always inserted at position 0, so position 0 means
 * "nothing chosen" to isFieldFilled, cleanField and getFieldData alike. Errors turn both labels
 * red, run the base shake animation, and restore the normal colors after 2500 ms.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.obvizo.v2.commerce.R as CommerceR
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter
import com.obvizo.v2.core.forms.fields.GBFieldCommon
import com.obvizo.v2.core.forms.utils.FormFactory
import com.obvizo.v2.data.Settings
import com.nexolife.nancyamancio.GBCommerceModule.R

class GBMatFieldDropdown : GBFieldCommon
{
    // Null until generateSpinnerElements runs from initField; after that it holds the settings
    // choices with the blank entry in front.
    var mAdapter: FormsDrowpdownCustomAdapter? = null

    // Every constructor inflates the same layout into this view, so the spinner and text views
    // that initField finds by id already exist.
    @JvmOverloads
    constructor(context: Context?) : super(context)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_dropdown, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_dropdown, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_dropdown, this, true)
    }

    override fun initField(sectionId: String, fieldId: String)
    {
        super.initField(sectionId, fieldId)

        // Adds to whatever padding is already set rather than replacing it: 4 px existing plus an
        // 8 px dimension gives 12 px per side, and a second initField call would add it again.
        val padding = resources.getDimensionPixelSize(com.nexolife.nancyamancio.R.dimen.gb_matedittext_border_padding)
        setPadding(paddingLeft + padding, paddingTop + padding, paddingRight + padding, paddingBottom + padding)

        findViewById<Spinner>(CommerceR.id.view_field_spinner).background = FormFactory.createFieldBackground(context, 0, mFieldBorderColor, true)
        findViewById<Spinner>(CommerceR.id.view_field_spinner).minimumHeight = resources.getDimensionPixelSize(com.nexolife.nancyamancio.R.dimen.gb_edittext_hint_height)

        generateSpinnerElements(sectionId, fieldId)

        // The placeholder text depends on mIsRequired; when Settings gives no valid string, the
        // top label keeps the visibility it has in the layout.
        if (Utils.isStringValid(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)))
        {
            findViewById<TextView>(CommerceR.id.view_field_top_placeholder).textSize = mFieldTextSize
            findViewById<TextView>(CommerceR.id.view_field_top_placeholder).setTextColor(mFieldTextColor)
            findViewById<TextView>(CommerceR.id.view_field_top_placeholder).setTypeface(mFieldTextTypeface)
            findViewById<TextView>(CommerceR.id.view_field_top_placeholder).text = Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)
            findViewById<TextView>(CommerceR.id.view_field_top_placeholder).setVisibility(View.VISIBLE)
            findViewById<TextView>(CommerceR.id.view_field_top_placeholder).gravity = if (mIsRtl) Gravity.END else Gravity.START
        }

        if (Utils.isStringValid(mInstructions))
        {
            findViewById<TextView>(CommerceR.id.view_field_instructions).textSize = mFieldSubtitleSize
            findViewById<TextView>(CommerceR.id.view_field_instructions).setTextColor(mFieldSubtitleColor)
            findViewById<TextView>(CommerceR.id.view_field_instructions).setTypeface(mFieldSubtitleTypeface)
            findViewById<TextView>(CommerceR.id.view_field_instructions).text = mInstructions
            findViewById<TextView>(CommerceR.id.view_field_instructions).gravity = if (!mIsRtl) Gravity.START else Gravity.END
        }
        else
        {
            // No instructions: collapse the instructions view
            val instructionsParams: LinearLayout.LayoutParams = findViewById<TextView>(CommerceR.id.view_field_instructions).getLayoutParams() as LinearLayout.LayoutParams
            // Changing the params and then assigning them back is what makes the layout use the
            // zero height and margin.
            instructionsParams.height = 0
            instructionsParams.bottomMargin = 0
            findViewById<TextView>(CommerceR.id.view_field_instructions).layoutParams = instructionsParams
        }
    }

    private fun generateSpinnerElements(sectionId: String, fieldId: String)
    {
        // toMutableList gives a new list, so inserting the blank entry leaves the list from
        // Settings untouched.
        var choices: MutableList<String> = Settings.getGbsettingsSectionsFieldsChoices(sectionId, fieldId).toMutableList()
        // Empty first entry so that no choice is selected by default
        choices.add(0, "")
        mAdapter = FormsDrowpdownCustomAdapter(context, android.R.layout.simple_spinner_dropdown_item, choices, mFieldInsideTextColor, 16, null, true, mIsRtl)

        findViewById<Spinner>(CommerceR.id.view_field_spinner).adapter = mAdapter
        // Example: choices ["S", "M"] become ["", "S", "M"], and position 0 selects the blank
        // entry.
        findViewById<Spinner>(CommerceR.id.view_field_spinner).setSelection(0)
    }

    override fun isFieldFilled(): Boolean
    {
        // A required field needs a real choice at position 1 or higher; position 0 (blank) or -1
        // (none) fails. Optional fields always pass.
        if (mIsRequired && !(findViewById<Spinner>(CommerceR.id.view_field_spinner).selectedItemPosition > 0)) return false
        return true
    }

    override fun animateFieldError()
    {
        setErrorState()
        processErrorTranslateAnimationWithView(this)
        // The no-argument Handler uses the calling thread's looper, so this must run on a thread
        // with one, such as the UI thread.
        Handler().postDelayed(object : Runnable
        {
            override fun run()
            {
                setNormalState()
            }
        }, 2500L)
    }

    override fun cleanField()
    {
        findViewById<Spinner>(CommerceR.id.view_field_spinner).setSelection(0)
    }

    private fun setErrorState()
    {
        if (findViewById<TextView>(CommerceR.id.view_field_top_placeholder) != null)
            findViewById<TextView>(CommerceR.id.view_field_top_placeholder).setTextColor(Color.RED)

        if (findViewById<TextView>(CommerceR.id.view_field_instructions) != null)
            findViewById<TextView>(CommerceR.id.view_field_instructions).setTextColor(Color.RED)
    }

    private fun setNormalState()
    {
        if (findViewById<TextView>(CommerceR.id.view_field_top_placeholder) != null)
            findViewById<TextView>(CommerceR.id.view_field_top_placeholder).setTextColor(mFieldTextColor)

        if (findViewById<TextView>(CommerceR.id.view_field_instructions) != null)
            findViewById<TextView>(CommerceR.id.view_field_instructions).setTextColor(mFieldSubtitleColor)
    }

    private fun formatToJson(rawContent: String): String
    {
        // For mId "size" and a cleaned value of "M", the result is "size":"M", with no enclosing
        // braces.
        val content: String = cleanQuotes(rawContent)
        return "\"$mId\":\"$content\""
    }

    override fun getFieldData(): String
    {
        // The adapter always holds at least the blank entry, so only a position of -1 returns an
        // empty string; the blank entry itself still yields a pair.
        if (findViewById<Spinner>(CommerceR.id.view_field_spinner).selectedItemPosition >= 0 && mAdapter!!.count > 0)
            return formatToJson(mAdapter!!.getItem(findViewById<Spinner>(CommerceR.id.view_field_spinner).selectedItemPosition))

        return ""
    }

    override fun isRegexOK(): Boolean
    {
        return true
    }
}
