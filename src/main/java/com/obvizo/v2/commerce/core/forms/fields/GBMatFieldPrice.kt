/*
 * Handles a decimal price typed into a GBMatEditText, with the currency code and the currency
 * glyph as indicators on either side, their sides swapped for RTL. A constructor inflates the
 * layout, and initField reads currency, placeholder position and instructions from Settings and
 * styles the inner edit text. The other methods then read or reset that text. Checks are split:
 * isFieldFilled asks Utils whether the text is valid, isRegexOK asks whether it parses as a float
 * once commas become dots, and getFieldData returns the text as typed inside a JSON key/value
 * pair.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.v2.commerce.R as CommerceR
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMandatoryFieldInputValidator
import com.obvizo.v2.data.Settings
import com.nexolife.nancyamancio.GBCommerceModule.R

class GBMatFieldPrice : GBMatFieldCommon
{
    // Every constructor inflates the price layout into this view, so the edit text and labels
    // looked up by id in initField exist.
    @JvmOverloads
    constructor(context: Context?) : super(context)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_price, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_price, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_price, this, true)
    }

    override fun initField(sectionId: String?, fieldId: String?)
    {
        super.initField(sectionId, fieldId)

        findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).initDefaultMaterialTextFont()
        findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
        findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).editText.setTextColor(mFieldInsideTextColor)
        // The class and decimal flag together ask for a numeric keyboard with a decimal separator;
        // without the signed flag the keyboard offers no minus sign.
        findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        // Added only for required fields, and added again on each initField call.
        if (mIsRequired) findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).inputValidators.add(GBMandatoryFieldInputValidator())
        findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).setRTL(mIsRtl)
        // The texts set here are overwritten by the direction branch below, which decides the
        // final order.
        findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).leftIndicator.setText(Settings.getGbsettingsSectionsFieldsCurrencycode(sectionId, fieldId))
        findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).leftIndicator.textView.setTextColor(mFieldSubtitleColor)
        // Changing the width on the params object and assigning the params back makes the view
        // request a layout with the wrapped width.
        findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).leftIndicator.textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT
        findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).leftIndicator.textView.layoutParams = findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).leftIndicator.textView.getLayoutParams()
        findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).rightIndicator.setText(Settings.getGbsettingsSectionsFieldsCurrencyglyph(sectionId, fieldId))
        findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).rightIndicator.textView.setTextColor(mFieldSubtitleColor)
        findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).rightIndicator.textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT
        findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).rightIndicator.textView.layoutParams = findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).rightIndicator.textView.getLayoutParams()

        if (mIsRtl)
        {
            // With code "EUR" and glyph "€", LTR reads EUR, input, €, while RTL reads €, input,
            // EUR.
            findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).leftIndicator.setText(Settings.getGbsettingsSectionsFieldsCurrencyglyph(sectionId, fieldId))
            findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).rightIndicator.setText(Settings.getGbsettingsSectionsFieldsCurrencycode(sectionId, fieldId))

            // The cast requires the edit text's parent in the layout to be a RelativeLayout; any
            // other parent throws ClassCastException here.
            val editTextParams = findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).getLayoutParams() as RelativeLayout.LayoutParams
            editTextParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).layoutParams = editTextParams
        }
        else
        {
            findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).leftIndicator.setText(Settings.getGbsettingsSectionsFieldsCurrencycode(sectionId, fieldId))
            findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).rightIndicator.setText(Settings.getGbsettingsSectionsFieldsCurrencyglyph(sectionId, fieldId))
        }

        // When the setting is on, the placeholder is a separate label above the input; otherwise
        // it becomes the edit text's hint.
        if (Settings.getGbsettingsSectionsFieldsPlaceholderontop(sectionId, fieldId))
        {
            findViewById<TextView>(CommerceR.id.view_field_top_placeholder).textSize = mFieldTextSize
            findViewById<TextView>(CommerceR.id.view_field_top_placeholder).setTextColor(mFieldTextColor)
            findViewById<TextView>(CommerceR.id.view_field_top_placeholder).setTypeface(mFieldTextTypeface)
            findViewById<TextView>(CommerceR.id.view_field_top_placeholder).setText(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired))
            findViewById<TextView>(CommerceR.id.view_field_top_placeholder).setVisibility(View.VISIBLE)
            findViewById<TextView>(CommerceR.id.view_field_top_placeholder).gravity = if (mIsRtl) Gravity.END else Gravity.START
        }
        else
        {
            findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).setHint(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired))
        }


        if (Utils.isStringValid(mInstructions))
        {
            // Pins the instructions below the edit text; they are made visible only in this
            // branch, so otherwise the layout's own visibility applies.
            val instructionsParams = findViewById<TextView>(CommerceR.id.view_field_instructions).getLayoutParams() as RelativeLayout.LayoutParams
            instructionsParams.addRule(RelativeLayout.BELOW, findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).id)
            findViewById<TextView>(CommerceR.id.view_field_instructions).layoutParams = instructionsParams

            findViewById<TextView>(CommerceR.id.view_field_instructions).visibility = View.VISIBLE
            findViewById<TextView>(CommerceR.id.view_field_instructions).textSize = mFieldSubtitleSize
            findViewById<TextView>(CommerceR.id.view_field_instructions).setTextColor(mFieldSubtitleColor)
            findViewById<TextView>(CommerceR.id.view_field_instructions).setTypeface(mFieldSubtitleTypeface)
            findViewById<TextView>(CommerceR.id.view_field_instructions).text = mInstructions
            findViewById<TextView>(CommerceR.id.view_field_instructions).gravity = if (!mIsRtl) Gravity.START else Gravity.END

        }
    }

    override fun refreshDisplayedContent()
    {
        // Assigns the edit text its own current text, so its text setter runs again while the
        // value stays the same.
        findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).text = findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).getText()
    }

    override fun isRegexOK(): Boolean
    {
        try
        {
            // Accept both comma and dot as decimal separator
            findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).text.replace(",", ".").toFloat()
            return true
        }
        catch (e: Exception)
        {
            return false
        }
    }

    override fun isFieldFilled(): Boolean
    {
        return Utils.isStringValid(findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).text)
    }

    override fun animateFieldError()
    {
        findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).animateFieldError()
    }

    override fun cleanField()
    {
        findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).clearText()
    }

    private fun formatToJson(rawContent: String): String
    {
        // The text goes in as typed, without the cleanQuotes step the dropdown uses: id "price"
        // and text "9.99" give "price":"9.99".
        return "\"$mId\":\"$rawContent\""
    }

    override fun getFieldData(): String
    {
        // Commas are kept in the value, because the comma-to-dot change in isRegexOK applies only
        // to the check.
        return formatToJson(findViewById<GBMatEditText>(CommerceR.id.view_field_price_edittext).getText())
    }
}
