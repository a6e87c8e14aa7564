/*
 * A checkout row for promo codes: a toggle line that, when switched on, reveals a code input with
 * an apply button, and when switched off hides the input, clears it and reports an empty code.
 * Construction only inflates the layout and hooks up the toggle, so initUI must be called next to
 * style the views, attach the text, keyboard and button handlers, and subscribe to the error
 * LiveData of a view model shared per section id. Codes leave the view through
 * onApplyClickListener, and error messages come back from that view model. The
 * shouldUpdateErrorMessage flag makes sure an error is shown at most once per apply attempt, and
 * any typing hides the error again.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.nexolife.nancyamancio.GBCommerceModule.R as ModuleR

/**
 * The container is its own switch listener, so toggle changes arrive in onCheckedChanged below.
 */
class CommerceCheckoutPromoteCodeContainer : RelativeLayout, CompoundButton.OnCheckedChangeListener {

    /**
     * Gets the trimmed-free raw text of the input after an apply passes validation, and an empty
     * string whenever the toggle is switched off; while null, both events are dropped.
     */
    var onApplyClickListener : ((String) -> Unit)? = null

    /**
     * Each constructor inflates the layout attached to this view and registers it with the toggle,
     * so the child views that initUI and the handlers look up by id exist from construction on.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(ModuleR.layout.commerce_checkout_promotecode_layout, this, true)
        findViewById<CommerceCheckoutToggleLineView>(R.id.view_toggle_container).setSwitchListener(this)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        LayoutInflater.from(context).inflate(ModuleR.layout.commerce_checkout_promotecode_layout, this, true)
        findViewById<CommerceCheckoutToggleLineView>(R.id.view_toggle_container).setSwitchListener(this)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {

        LayoutInflater.from(context).inflate(ModuleR.layout.commerce_checkout_promotecode_layout, this, true)
        findViewById<CommerceCheckoutToggleLineView>(R.id.view_toggle_container).setSwitchListener(this)
    }

    //error message is displayed only after the user tried to apply a code
    var shouldUpdateErrorMessage : Boolean = false


    fun initUI(uiParams: UIParams) {
        // The view model comes from the activity scope keyed by sectionId, so every view in the
        // same activity that uses the same id shares one instance and its error LiveData. The
        // context must be a FragmentActivity and sectionId must be non-null here.
        val sharedViewModel = ViewModelProviders.of(context as FragmentActivity)
            .get(uiParams.sectionId!!, CommerceCheckoutViewModel::class.java)

        setBackgroundColor(uiParams.backgroundColor)
        findViewById<CommerceCheckoutToggleLineView>(R.id.view_toggle_container).initUI(
            labelText = Languages.getCommerceCheckoutPromo(),
            textFont = uiParams.labelFont,
            uncheckedColor = uiParams.toggleColor,
            checkedColor = uiParams.selectedToggleColor
        )

        findViewById<GBMatEditText>(R.id.view_edt_entercode_input).editText.setTextColor(uiParams.editTextColor)
        findViewById<GBMatEditText>(R.id.view_edt_entercode_input).editText.setHintTextColor(uiParams.editTextHintColor)
        findViewById<GBMatEditText>(R.id.view_edt_entercode_input).hint = Languages.getCommerceCheckoutEnterPromo()
        findViewById<GBMatEditText>(R.id.view_edt_entercode_input).setColors(
            GBUIColor(uiParams.editTextNormalColor),
            GBUIColor(uiParams.editTextColor)
        )

        //add textwatcher on edittext
        findViewById<GBMatEditText>(R.id.view_edt_entercode_input).editText.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(editable: Editable) {}

            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Any edit hides an error left from an earlier apply attempt.
                findViewById<GBTextView>(R.id.view_tv_code_error).visibility = View.GONE
            }

        })

        findViewById<GBMatEditText>(R.id.view_edt_entercode_input).editText.setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                // Only the Done action applies the code and is consumed; other actions return
                // false so the editor keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applyCouponCodeClick()
                    return true
                }
                return false
            }
        })
        // Plain text input that capitalises the first letter of each word.
        findViewById<GBMatEditText>(R.id.view_edt_entercode_input).editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        findViewById<GBButtonIcon>(R.id.view_btn_apply_coupon).styleButtonWithLevel(1, uiParams.applyButtonSettings)
        findViewById<GBButtonIcon>(R.id.view_btn_apply_coupon).text =  Languages.getCommerceCheckoutApplyCode()

        findViewById<GBButtonIcon>(R.id.view_btn_apply_coupon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                applyCouponCodeClick()

            }
        })

        // The observer is bound to the activity lifecycle. Every message passes through
        // displayErrorCodeMessage, so one that arrives without a pending apply attempt, including
        // a value LiveData replays on subscribe, is ignored.
        sharedViewModel?.mErrorMessageLiveData!!.observe(context as LifecycleOwner, Observer {
            displayErrorCodeMessage(it)
        })


    }


    /**Called from the apply button or the keyboard done action on the edittext:
     *  validates the entered code and passes it to the apply listener
     */
    fun applyCouponCodeClick() {

        // The input text is read as is, without trimming, and checked only by Utils.isStringValid
        // below.
        val code = findViewById<GBMatEditText>(R.id.view_edt_entercode_input).editText.text.toString()

        //set flag for display error
        shouldUpdateErrorMessage = true
        // The flag is set before this check so that the required-field message is not dropped by
        // displayErrorCodeMessage.
        if (!Utils.isStringValid(code)) {
            displayErrorCodeMessage(Languages.getShopErrorFieldRequired())
            return
        }
        // The flag stays true here, so the next non-empty message from the view model is shown as
        // the result of this attempt.
        onApplyClickListener?.invoke(code)

    }

    fun displayErrorCodeMessage(errorMessage: String?) {

        // Example: after an apply sets the flag, a posted "Invalid code" is shown and the flag is
        // cleared; a second post before the next apply is ignored. A null or invalid message
        // returns early and leaves the flag set.
        if (!Utils.isStringValid(errorMessage) || !shouldUpdateErrorMessage) return
        findViewById<GBTextView>(R.id.view_tv_code_error).text = errorMessage
        findViewById<GBTextView>(R.id.view_tv_code_error).visibility = View.VISIBLE
        shouldUpdateErrorMessage = false
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Used to show the keyboard on expand and hide it on collapse.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (isChecked) {


            // On expand the input takes focus and any pending attempt is cancelled, so a late
            // error is not shown over a freshly opened field.
            findViewById<GBMatEditText>(R.id.view_edt_entercode_input).askFocus()
            shouldUpdateErrorMessage = false
            // SHOW_FORCED opens the keyboard even though the focus change did not come from a user
            // tap.
            imm.showSoftInput(findViewById<GBMatEditText>(R.id.view_edt_entercode_input).editText, InputMethodManager.SHOW_FORCED)
            findViewById<LinearLayout>(R.id.view_entercode_container).visibility = View.VISIBLE

        } else {
            // The window token of the input view identifies which window's keyboard to hide.
            imm.hideSoftInputFromWindow(findViewById<GBMatEditText>(R.id.view_edt_entercode_input).windowToken, 0)
            findViewById<LinearLayout>(R.id.view_entercode_container).visibility = View.GONE

            //reset textfield
            findViewById<GBMatEditText>(R.id.view_edt_entercode_input).setText( "")
            // The empty string goes straight to the listener without the validity check in
            // applyCouponCodeClick and without setting the error flag.
            onApplyClickListener?.invoke("")
        }
    }

    /**
     * Styling values and the view model key consumed once by initUI; sectionId is declared
     * nullable but initUI fails when it is null.
     */
    data class UIParams(

        val sectionId: String?,

        val backgroundColor: Int,

        val toggleColor: Int,

        val selectedToggleColor: Int,

        val labelFont: GBSettingsFont,

        val editTextNormalColor: Int,

        val editTextColor: Int,

        val editTextHintColor: Int,

        val applyButtonSettings: GBSettingsButton
    )
}
