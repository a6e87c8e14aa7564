/*
 * A single text form field whose keyboard type, line mode and validators are chosen from
 * mFieldType. initField styles the material edit text, applies the input setup, and places the
 * placeholder either above the field or as its hint. It also shows instructions when present.
 * Validation trims the text and takes a required or optional path per type. getFieldData emits the
 * value as a quoted "id":"value" fragment, with commas turned into dots for numbers.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMandatoryFieldInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBNotEmptyInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPhoneNumberInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBWebsiteInputValidator
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.FormsFieldType
import kotlinx.android.synthetic.main.gb_mat_field_basic.view.*

class GBMatFieldBasic : GBMatFieldCommon {

    // Holds one more than the id passed to setChildId. For example, setChildId(10) gives the inner
    // EditText id 10 at once and the edit text container id 11 when initField runs. If setChildId
    // is never called, the container gets 0.
    var childViewId: Int = 0

    // To give the container its id, this must be called before initField; the inner EditText id is
    // applied immediately.
    fun setChildId(viewId: Int) {
        childViewId = viewId + 1
        if (view_field_edittext != null) {
            view_field_edittext.editText.id = viewId
        }
    }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_basic, this, true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_basic, this, true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_basic, this, true)
    }

    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)

        view_field_edittext.initDefaultMaterialTextFont()
        view_field_edittext.setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
        view_field_edittext.editText.setTextColor(mFieldInsideTextColor)
        view_field_edittext.setRTL(mIsRtl)
        view_field_edittext.id = childViewId

        // Validators are appended to the edit text's existing list on each call, so they
        // accumulate across initField calls.
        setEditTextInput()

        //Placeholder
        if (Settings.getGbsettingsSectionsFieldsPlaceholderontop(sectionId, fieldId)) {
            view_field_top_placeholder.textSize = mFieldTextSize.toFloat()
            view_field_top_placeholder.setTextColor(mFieldTextColor)
            view_field_top_placeholder.typeface = mFieldTextTypeface
            view_field_top_placeholder.text = Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)
            view_field_top_placeholder.visibility = VISIBLE
            view_field_top_placeholder.gravity = if(mIsRtl) Gravity.END else Gravity.START
        }
        else {
            view_field_edittext.setHint(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired))
        }

        //Instructions
        if (Utils.isStringValid(mInstructions)) {
            // Instructions are shown only when the text passes Utils.isStringValid; otherwise the
            // layout's own visibility is kept.
            val params = view_field_instructions.layoutParams as LinearLayout.LayoutParams
            view_field_instructions.layoutParams = params
            view_field_instructions.visibility = VISIBLE
            view_field_instructions.textSize = mFieldSubtitleSize.toFloat()
            view_field_instructions.setTextColor(mFieldSubtitleColor)
            view_field_instructions.typeface = mFieldSubtitleTypeface
            view_field_instructions.text = mInstructions
            view_field_instructions.gravity = if(!mIsRtl) Gravity.START else Gravity.END
        }

    }

    // Only required fields get validators here; optional ones are checked in isOptionalFieldValid.
    // Every case except TEXTLONG is forced to a single line. TEXT and TEXTLONG leave the layout's
    // input type as it is, and unlisted types get no setup at all.
    private fun setEditTextInput() {
        when (mFieldType) {
            FormsFieldType.EMAIL -> {
                view_field_edittext.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                if (mIsRequired) {
                    view_field_edittext.inputValidators.add(GBEmailInputValidator())
                }
                view_field_edittext.editText.maxLines = 1
                view_field_edittext.editText.setSingleLine(true)
            }
            FormsFieldType.NAME -> {
                view_field_edittext.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                if (mIsRequired) {
                    view_field_edittext.inputValidators.add(GBMandatoryFieldInputValidator())
                }
                view_field_edittext.editText.maxLines = 1
                view_field_edittext.editText.setSingleLine(true)
            }
            FormsFieldType.WEBSITE -> {
                view_field_edittext.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
                if (mIsRequired) {
                    view_field_edittext.inputValidators.add(GBWebsiteInputValidator())
                }
                view_field_edittext.editText.maxLines = 1
                view_field_edittext.editText.setSingleLine(true)
            }
            FormsFieldType.NUMBER -> {
                // Allows signed decimal numbers such as -2.5. Some keyboards type a comma as the
                // separator, which is why later steps swap commas for dots.
                view_field_edittext.editText.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                if (mIsRequired) {
                    view_field_edittext.inputValidators.add(GBMandatoryFieldInputValidator())
                }
                view_field_edittext.editText.maxLines = 1
                view_field_edittext.editText.setSingleLine(true)
            }
            FormsFieldType.PHONE -> {
                view_field_edittext.editText.inputType = InputType.TYPE_CLASS_PHONE
                if (mIsRequired) {
                    view_field_edittext.inputValidators.add(GBPhoneNumberInputValidator())
                }
                view_field_edittext.editText.maxLines = 1
                view_field_edittext.editText.setSingleLine(true)
            }
            FormsFieldType.TEXTLONG -> {
                if (mIsRequired) {
                    view_field_edittext.inputValidators.add(GBMandatoryFieldInputValidator())
                }
                view_field_edittext.editText.setSingleLine(false)
                // Without an enter action, the Enter key inserts a newline instead of submitting.
                // The field shows at least two lines.
                view_field_edittext.editText.imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
                view_field_edittext.editText.minLines = 2
            }
            FormsFieldType.TEXT -> {
                if (mIsRequired) {
                    view_field_edittext.inputValidators.add(GBMandatoryFieldInputValidator())
                }
                view_field_edittext.editText.maxLines = 1
                view_field_edittext.editText.setSingleLine(true)
            }
            else -> {
            }
        }
    }

    // Leading and trailing spaces are trimmed before either check, so "  " is treated as empty.
    override fun isRegexOK(): Boolean {
        val content = view_field_edittext.text
        return if (mIsRequired) isRequiredFieldValid(content.trim())
        else isOptionalFieldValid(content.trim())
    }

    // "Filled" means the trimmed text passes Utils.isStringValid, whatever the field type.
    override fun isFieldFilled(): Boolean {
        val content = view_field_edittext.text
        return Utils.isStringValid(content.trim())
    }

    override fun animateFieldError() {
        view_field_edittext.animateFieldError()
    }

    override fun refreshDisplayedContent() {
        // Assigning the text back to itself makes the edit text redisplay its current value.
        view_field_edittext.text = view_field_edittext.text
    }

    override fun cleanField() {
        view_field_edittext.clearText()
    }

    // For NUMBER, "3,5" is sent as "3.5". The text is not trimmed here, although validation trims
    // it.
    override fun getFieldData(): String? {
        when (mFieldType) {
            FormsFieldType.NUMBER -> return formatToJson(view_field_edittext.editText.text.toString().replace(",", "."))
        }
        return formatToJson(view_field_edittext.editText.text.toString())
    }

    // For a required NUMBER, commas become dots and the result must parse as a float. For example,
    // "1,5" passes as 1.5, but "1,5,2" becomes "1.5.2" and fails. All types then run the
    // validators added in setEditTextInput on the normalised string.
    private fun isRequiredFieldValid(fieldData: String): Boolean {
        var dataToCheck = fieldData
        when (mFieldType) {
            FormsFieldType.NUMBER -> {
                dataToCheck = dataToCheck.replace(",", ".")
                try {
                    //Verify that the inserted string is a viable float
                    dataToCheck.toFloat()
                } catch (exception: Exception) {
                    return false
                }
            }
            else -> {
            }
        }
        return !view_field_edittext.inputValidators.hasError(dataToCheck)
    }

    // For an optional field, fresh validator instances are used because none were added to the
    // edit text. For NUMBER, an empty string throws in toFloat, so an empty optional number field
    // returns false. Types not listed only need to pass the not-empty validator.
    private fun isOptionalFieldValid(fieldData: String): Boolean {
        var dataToCheck = fieldData
        when (mFieldType) {
            FormsFieldType.NUMBER -> {
                dataToCheck = dataToCheck.replace(",", ".")
                try {
                    //Verify that the inserted string is a viable float
                    dataToCheck.toFloat()
                } catch (exception: Exception) {
                    return false
                }
                //If it is well formatted, the non required field is valid
                return GBNotEmptyInputValidator<CharSequence>().isInputValid(dataToCheck)
            }
            FormsFieldType.EMAIL -> return GBEmailInputValidator().isInputValid(dataToCheck)
            FormsFieldType.PHONE -> return GBPhoneNumberInputValidator().isInputValid(dataToCheck)
            FormsFieldType.WEBSITE -> return GBWebsiteInputValidator().isInputValid(dataToCheck)
        }
        return GBNotEmptyInputValidator<CharSequence>().isInputValid(dataToCheck)
    }

    private fun formatToJson(data: String): String {
        val dataToCheck = cleanQuotes(data)
        return "\"" + mId + "\":\"" + dataToCheck + "\""
    }

    fun setText(text: String) {
        view_field_edittext.text = text
    }

    // Gives callers the inner EditText directly, for example to add listeners or set the ime
    // action.
    val basicEditText: EditText
        get() = view_field_edittext.editText

}
