/*
 * Shows the order's customer name, email and phone as read-only text at checkout, plus editable
 * name and phone fields when those values are needed, and writes edits back into the order live
 * data. initUI must run first: it takes the order live data from the view model, styles the views,
 * sets up the fields and fills the summary. A keystroke in a focused field copies all three field
 * values into the order and calls updateOrderOnServer. That call restarts a shared one-second
 * Handler delay, after which the order is flagged toUpdateOnServer and published again.
 * getFieldViewWithError and displayFieldError check the same three fields, in the same order, to
 * find or animate missing input.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.core.common.utils.Utils.isStringNonNull
import com.obvizo.v2.core.common.utils.Utils.isStringValid
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos.FieldVisibility
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import kotlinx.android.synthetic.main.commerce_fast_checkout_user_details_view.view.*

class CommerceFastCheckoutUserDetailsView : CommerceFastCheckoutBaseView {

    companion object {
        /**
         * Delay in milliseconds before a delayed update flags the order; each new edit restarts
         * it.
         */
        private const val TIME_TO_UPDATE_MULTIPLE = 1000L
    }

    // One watcher is shared by all three fields, so an edit in any of them runs the same order
    // update.
    val mTextWatcher = onTextWatch()

    // Built without a Looper argument, so it posts to the looper of the thread that creates the
    // view; updateOrderOnServer clears it first, so it holds at most one pending update.
    val mUpdateOrderDelayHandler = Handler()

    // Assigned only in initUI, and only when the view model has order live data; reading it before
    // that throws UninitializedPropertyAccessException.
    lateinit var mOrderLiveData: MutableLiveData<GBOrder>

    //region constructors

    constructor(context: Context?) : super(context) {
        // Each constructor inflates the layout with this view as parent, which the synthetic view
        // references used below rely on.
        LayoutInflater.from(getContext())
            .inflate(R.layout.commerce_fast_checkout_user_details_view, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext())
            .inflate(R.layout.commerce_fast_checkout_user_details_view, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext())
            .inflate(R.layout.commerce_fast_checkout_user_details_view, this, true)
    }

    //endregion

    override fun initUI(sectionId: String) {
        super.initUI(sectionId)

        if (mViewModel?.mOrderLiveData != null) {
            // Must be set before initNameFields and fillViews, since both read the order value.
            mOrderLiveData = mViewModel?.mOrderLiveData ?: throw NullPointerException()
        }

        val designType = DesignType.COMMERCE_BAG
        val subTitles = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, designType)
        val uiParams = GBAbsField.UIParams()
        // The text font's colour is used for field labels and borders, while the field text itself
        // uses the subtitle font.
        val summaryTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, designType)
        uiParams.mFieldBackgroundColor = Color.TRANSPARENT
        uiParams.mFieldTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, designType)
        uiParams.mLabelColor = summaryTextFont.color
        uiParams.mFieldBorderColor = summaryTextFont.color


        view_tv_user_name.setGBSettingsFont(subTitles)
        view_tv_user_email.setGBSettingsFont(subTitles)
        view_tv_user_phone_number.setGBSettingsFont(subTitles)

        initNameFields(uiParams)
        initPhoneNumberField(uiParams)

        fillViews()
    }

    private fun initNameFields(uiParams: GBAbsField.UIParams) {
        val firstname = mOrderLiveData.value?.firstName
        val lastname = mOrderLiveData.value?.lastName
        // Name fields become mandatory when either name is missing; for example firstName "Ana"
        // with lastName null gives MANDATORY and shows both fields. Only that branch changes
        // visibility here.
        val namesVisibility =
                if(isStringValid(firstname)
                        && isStringValid(lastname)){
                    FieldVisibility.HIDDEN
                } else {
                    FieldVisibility.MANDATORY
                }
        if (namesVisibility == FieldVisibility.MANDATORY) {
            view_tv_firstname_field.visibility = View.VISIBLE
            view_tv_lastname_field.visibility = View.VISIBLE
        }

        view_tv_firstname_field.initField(uiParams, namesVisibility)
        view_tv_firstname_field.setLabel(Languages.getShopFirstName())
        view_tv_firstname_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or
                InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        // The same watcher goes into each field's queue, so edits reach onTextChanged.
        view_tv_firstname_field.editTextContainer.textWatcherQueue.add(mTextWatcher)
        // Clears left and right padding and keeps the current top and bottom padding.
        view_tv_firstname_field.editTextContainer.backgroundView.setPadding(0, view_tv_firstname_field.editTextContainer.backgroundView.paddingTop, 0,
                view_tv_firstname_field.editTextContainer.backgroundView.paddingBottom)

        view_tv_lastname_field.initField(uiParams, namesVisibility)
        view_tv_lastname_field.setLabel(Languages.getShopLastName())
        view_tv_lastname_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or
                InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        view_tv_lastname_field.editTextContainer.textWatcherQueue.add(mTextWatcher)
        view_tv_lastname_field.editTextContainer.backgroundView.setPadding(0, view_tv_lastname_field.editTextContainer.backgroundView.paddingTop, 0,
                view_tv_lastname_field.editTextContainer.backgroundView.paddingBottom)
    }

    private fun initPhoneNumberField(uiParams: GBAbsField.UIParams) {
        // Phone visibility comes from the base infos; if they are not loaded yet, this throws
        // NullPointerException.
        view_tv_phone_number_field.initField(uiParams, (mViewModel?.mCommerceBaseInfosLiveData?.value
                ?: throw NullPointerException()).phone_number_visibility)
        view_tv_phone_number_field.setLabel(Languages.getShopPhoneNumber())
        view_tv_phone_number_field.setInputType(InputType.TYPE_CLASS_PHONE)
        view_tv_phone_number_field.editTextContainer.textWatcherQueue.add(mTextWatcher)
        view_tv_phone_number_field.editTextContainer.backgroundView.setPadding(0, view_tv_phone_number_field.editTextContainer.backgroundView.paddingTop, 0,
                view_tv_phone_number_field.editTextContainer.backgroundView.paddingBottom)
    }

    fun fillViews() {
        mOrderLiveData.value.let {
            // listOfNotNull drops missing names and trim removes the joining space; firstName
            // "Ana" with lastName "" gives "Ana ", trimmed to "Ana". Both null gives "", which
            // hides the view.
            val userName = listOfNotNull(it?.firstName, it?.lastName).joinToString(" ").trim()
            if(isStringValid(userName)) {
                view_tv_user_name.text = userName
                view_tv_user_name.visibility = View.VISIBLE
            } else {
                view_tv_user_name.visibility = View.GONE
            }

            val userEmail = it?.email
            // Email and phone use isStringNonNull, while the name uses isStringValid.
            if(isStringNonNull(userEmail)) {
                view_tv_user_email.text = userEmail
                view_tv_user_email.visibility = View.VISIBLE
            } else {
                view_tv_user_email.visibility = View.GONE
            }

            val userPhone = it?.phone
            if(isStringNonNull(userPhone)) {
                view_tv_user_phone_number.text = userPhone
                view_tv_user_phone_number.visibility = View.VISIBLE
            } else {
                view_tv_user_phone_number.visibility = View.GONE
            }
        }
    }

    //region textWatcher
    private fun onTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Acts only while one of the fields has focus, so text set while none is focused
                // does not rewrite the order.
                if (view_tv_phone_number_field.hasFocus()
                        || view_tv_firstname_field.hasFocus()
                        || view_tv_lastname_field.hasFocus()) {
                    mViewModel?.changeEditingFormState(true)
                    (mViewModel?.mOrderLiveData
                            ?: throw NullPointerException()).value ?: return
                    // All three fields are copied on every keystroke, replacing the order's name
                    // and phone with the current fieldData.
                    val order = mOrderLiveData.value
                            ?: throw NullPointerException()
                    order.firstName = view_tv_firstname_field.fieldData
                    order.lastName = view_tv_lastname_field.fieldData
                    order.phone = view_tv_phone_number_field.fieldData
                    updateOrderOnServer(true, order)
                }


            }

            override fun afterTextChanged(s: Editable?) {
            }
        }
    }
    //endregion


    /**
     * Stores the order and flags it to be updated on the server, after a delay when [delayed] is true.
     */
    fun updateOrderOnServer(delayed: Boolean, currentOrder: GBOrder) {
        // Cancels any pending delayed update, so steady typing leads to a single flag one second
        // after the last keystroke.
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)
        // The order is stored at once, even while this view is hidden; only the server flag is
        // withheld.
        mOrderLiveData.value = currentOrder
        if (this.visibility != View.VISIBLE)
            return

        // The editing state is set back to false before the update is scheduled.
        mViewModel?.changeEditingFormState(false)

        if (delayed) {
            mUpdateOrderDelayHandler.postDelayed({
                // When the callback fires, nothing is flagged unless at least one editable field
                // is visible.
                if (!(view_tv_phone_number_field.visibility == View.VISIBLE
                                || view_tv_firstname_field.visibility == View.VISIBLE
                                || view_tv_lastname_field.visibility == View.VISIBLE)) {
                    return@postDelayed
                }

                currentOrder.toUpdateOnServer = true
                // Runs on the Handler's looper, so it uses setValue.
                mOrderLiveData.value = currentOrder

            }, TIME_TO_UPDATE_MULTIPLE)

        } else {

            currentOrder.toUpdateOnServer = true
            // postValue may be called from any thread and hands the value to the main thread.
            mOrderLiveData.postValue(currentOrder)

        }

    }

    // With -1, checks first name, last name, then phone, and returns the first that is not ready.
    // With one field's id, only that field is checked; for example, the last name id with a ready
    // last name returns null even if the first name is empty.
    fun getFieldViewWithError(fieldViewId: Int = -1): View? {

        if ((fieldViewId == R.id.view_tv_firstname_field
                || fieldViewId == -1)
                && view_tv_firstname_field.isFieldReadyToBeSent() == false) {
            return view_tv_firstname_field
        }

        if ((fieldViewId == R.id.view_tv_lastname_field
                || fieldViewId == -1)
                && view_tv_lastname_field.isFieldReadyToBeSent() == false) {
            return view_tv_lastname_field
        }

        if ((fieldViewId == R.id.view_tv_phone_number_field
                || fieldViewId == -1)
                && view_tv_phone_number_field.isFieldReadyToBeSent() == false) {
            return view_tv_phone_number_field
        }

        return null
    }

    // Unlike getFieldViewWithError, it animates every failing field that matches instead of
    // stopping at the first.
    fun displayFieldError(fieldViewId: Int = -1) {

        if ((fieldViewId == R.id.view_tv_firstname_field
                || fieldViewId == -1)
                && view_tv_firstname_field.isFieldReadyToBeSent() == false) {
            view_tv_firstname_field.animateFieldError(
                    Languages.getShopErrorFieldRequired())
        }

        if ((fieldViewId == R.id.view_tv_lastname_field
                || fieldViewId == -1)
                && view_tv_lastname_field.isFieldReadyToBeSent() == false) {
            view_tv_lastname_field.animateFieldError(
                    Languages.getShopErrorFieldRequired())
        }

        if ((fieldViewId == R.id.view_tv_phone_number_field
                || fieldViewId == -1)
                && view_tv_phone_number_field.isFieldReadyToBeSent() == false) {
            view_tv_phone_number_field.animateFieldError(
                    Languages.getShopErrorFieldRequired())
        }
    }
}
