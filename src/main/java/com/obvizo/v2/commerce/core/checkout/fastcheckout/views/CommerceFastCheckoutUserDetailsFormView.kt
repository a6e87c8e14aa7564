/*
 * Shows the fast-checkout form with first name, last name, email and phone fields, filled from the
 * view model's shipping address, signup data and order. initUI must run before any typing: it
 * calls initData, which binds the lateinit live data the watcher and updates read, and only then
 * registers the watcher. Every edit in any field goes through one shared TextWatcher, which copies
 * all field values into the address and signup data and schedules a delayed server update through
 * the handler. The two validation methods check the fields in the fixed order first name, last
 * name, email, phone and stop at the first one not ready to be sent.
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
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_fast_checkout_user_details_form_view.view.*

class CommerceFastCheckoutUserDetailsFormView : CommerceFastCheckoutBaseView {

	// Stays null unless initData finds signup live data on the view model, and then email edits
	// are not written back anywhere.
	var mSignupData : MutableLiveData<CommerceCheckoutSignupData>? = null
	// A single watcher instance is shared by all four fields, so any change rebuilds the whole
	// form state instead of just the field edited.
	val mTextWatcher = onTextWatch()

	// The phone is kept apart from the address and only copied into the order when the delayed
	// update runs.
	var mPhoneNumberForm: String? = ""
	lateinit var mUserFormDataLiveData: MutableLiveData<GBCustomerAddress>
	lateinit var mOrderLiveData: MutableLiveData<GBOrder>
	// The no-argument Handler binds to the looper of the thread that builds the view, and all
	// debounced updates run there.
	val mUpdateDelayHandler = Handler()

	// Each constructor inflates the layout into this view with attach set to true, so the
	// synthetic field references resolve to its children.
	constructor(context: Context?) : super(context) {
		LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_form_view, this, true)
	}

	constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
		LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_form_view, this, true)
	}

	constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_form_view, this, true)
	}

	override fun initUI(sectionId: String?) {
		super.initUI(sectionId)

		initData()
		// Fields are filled before the watcher is added below, so the prefill does not start an
		// edit or a server update.
		view_tv_firstname_field.setText(mUserFormDataLiveData.value?.firstName)
		view_tv_lastname_field.setText(mUserFormDataLiveData.value?.lastName)
		view_tv_email_field.setText(mSignupData?.value?.email)
		view_tv_phonenumber_field.setText(mPhoneNumberForm)

		val uiParams = GBAbsField.UIParams()
		val designType = DesignSettings.DesignType.COMMERCE_BAG
		val fieldLabelFontCheckout =
			DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
				sectionId,
				designType
			)
		val fieldTextFontCheckout =
			DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, designType)

		// The field font comes from the checkout subtitle font, while label and border take the
		// color of the checkout text font.
		uiParams.mFieldBackgroundColor = Color.TRANSPARENT
		uiParams.mFieldTextFont = fieldLabelFontCheckout
		uiParams.mLabelColor = fieldTextFontCheckout.color
		uiParams.mFieldBorderColor = fieldTextFontCheckout.color

		//------ firstname
		view_tv_firstname_field.initField(uiParams, true)
		view_tv_firstname_field.setLabel(Languages.getShopFirstName())
		view_tv_firstname_field.setInputType(InputType.TYPE_CLASS_TEXT
				+ InputType.TYPE_TEXT_VARIATION_PERSON_NAME
				+ InputType.TYPE_TEXT_FLAG_CAP_WORDS)
		view_tv_firstname_field.editTextContainer.textWatcherQueue.add(mTextWatcher)

		//------ lastname
		view_tv_lastname_field.initField(uiParams, true)
		view_tv_lastname_field.setLabel(Languages.getShopLastName())
		view_tv_lastname_field.setInputType(InputType.TYPE_CLASS_TEXT
				+ InputType.TYPE_TEXT_VARIATION_PERSON_NAME
				+ InputType.TYPE_TEXT_FLAG_CAP_WORDS)
		view_tv_lastname_field.editTextContainer.textWatcherQueue.add(mTextWatcher)

		//------ email
		val isGuestEmailEnabled = if (mViewModel?.mCommerceBaseInfosLiveData?.value != null)
			mViewModel?.mCommerceBaseInfosLiveData?.value!!.guest_order_enabled
		else true
		view_tv_email_field.initField(uiParams, isGuestEmailEnabled)
		view_tv_email_field.setLabel(Languages.getEmail())
		view_tv_email_field.editTextContainer.inputValidators.add(GBEmailInputValidator())
		view_tv_email_field.setInputType(InputType.TYPE_CLASS_TEXT
				+ InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
		view_tv_email_field.editTextContainer.textWatcherQueue.add(mTextWatcher)

		//------ phone number
		var phoneNumberVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
		if (mViewModel?.mCommerceBaseInfosLiveData?.value != null) {
			phoneNumberVisibility =
				mViewModel?.mCommerceBaseInfosLiveData?.value!!.phone_number_visibility
		}
		view_tv_phonenumber_field.initField(uiParams, phoneNumberVisibility)

		view_tv_phonenumber_field.setLabel(Languages.getShopPhoneNumber())
		view_tv_phonenumber_field.setInputType(InputType.TYPE_CLASS_PHONE)

		view_tv_phonenumber_field.editTextContainer.textWatcherQueue.add(mTextWatcher)
	}

	// Each source is copied only when the view model exposes it, so a missing one leaves the
	// matching lateinit field unassigned.
	fun initData() {
		if (mViewModel?.mOrderLiveData != null) {
			mOrderLiveData = mViewModel?.mOrderLiveData!!
			mPhoneNumberForm = mOrderLiveData.value?.phone
		}

		if (mViewModel?.mShippingUserForm != null) {
			mUserFormDataLiveData = mViewModel?.mShippingUserForm!!
		}

		if (mViewModel?.signupLiveData != null) {
			mSignupData = mViewModel?.signupLiveData
		}
	}

	fun onTextWatch(): TextWatcher {
		return object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				mViewModel?.changeEditingFormState(true)
				// When no address exists yet a default one from the view model is filled in.
				val currentUserFormData = if (mUserFormDataLiveData.value != null) mUserFormDataLiveData.value!! else mViewModel.generateDefaultCustomerAddress()!!
				currentUserFormData.firstName = view_tv_firstname_field.getFieldData()
				currentUserFormData.lastName = view_tv_lastname_field.getFieldData()

				var signupData: CommerceCheckoutSignupData? = null
				if(mSignupData != null){
					signupData = mSignupData!!.value
				}

				// Email reaches the signup data only when the field is visible and differs, and is
				// flagged not to update the server before observers are notified.
				if(view_tv_email_field.visibility==View.VISIBLE && signupData != null){
					if(!signupData.email.equals(view_tv_email_field.getFieldData())) {
						signupData.setUpdateToServer(false)
						signupData.email = view_tv_email_field.getFieldData()
						mSignupData?.setValue(signupData)
					}
				}
				mPhoneNumberForm = view_tv_phonenumber_field.getFieldData()
				// Edits always take the delayed path, so the server sees only the last state of a
				// burst of typing.
				updateServerData(true, currentUserFormData)
			}

			override fun afterTextChanged(s: Editable?) {}
		}
	}

	// Clearing all pending callbacks first debounces updates: three letters typed 300 ms apart
	// give one server update, 1000 ms after the last letter.
	fun updateServerData(isDelayedUpdate: Boolean, currentUserFormData: GBCustomerAddress) {
		mUpdateDelayHandler.removeCallbacksAndMessages(null)

		mViewModel?.changeEditingFormState(false)
		// The address live data changes at once, while the order phone and shipping update wait
		// for the delay.
		mUserFormDataLiveData.value = currentUserFormData
		if (isDelayedUpdate) {
			val updateRunnable = Runnable {
				// The order is marked for a server update only when the typed phone differs from
				// the stored one.
				if (mOrderLiveData.value?.phone != mPhoneNumberForm) {
					mOrderLiveData.value?.toUpdateOnServer = true
					mOrderLiveData.value?.phone = mPhoneNumberForm
					// The order is changed in place, so reassigning the same object is what
					// notifies observers.
					mOrderLiveData.value = mOrderLiveData.value
				}
				mViewModel?.updateShippingAddress(currentUserFormData)
			}
			mUpdateDelayHandler.postDelayed(updateRunnable, TIME_TO_UPDATE)
		} else {
			// The immediate path sends the current live data value with no delay.
			mViewModel?.updateShippingAddress(mUserFormDataLiveData.value)
		}
	}

	// With the default -1 every field is checked and the first one not ready is returned; a field
	// id checks only that field, and null means none failed or the id matched none.
	fun getFieldViewWithError(fieldViewId: Int = -1): View? {
		if (fieldViewId == R.id.view_tv_firstname_field || fieldViewId == -1) {
			if (!view_tv_firstname_field.isFieldReadyToBeSent()) {
				return view_tv_firstname_field
			}
		}
		if (fieldViewId == R.id.view_tv_lastname_field || fieldViewId == -1) {
			if (!view_tv_lastname_field.isFieldReadyToBeSent()) {
				return view_tv_lastname_field
			}
		}
		if (fieldViewId == R.id.view_tv_email_field || fieldViewId == -1) {
			if (!view_tv_email_field.isFieldReadyToBeSent()) {
				return view_tv_email_field
			}
		}
		if (fieldViewId == R.id.view_tv_phonenumber_field || fieldViewId == -1) {
			if (!view_tv_phonenumber_field.isFieldReadyToBeSent()) {
				return view_tv_phonenumber_field
			}
		}
		return null
	}


	// Uses the same order and id rule as getFieldViewWithError but animates an error on only the
	// first failing field.
	fun displayFieldError(fieldViewId: Int = -1) {
		if (fieldViewId == R.id.view_tv_firstname_field || fieldViewId == -1) {
			if (!view_tv_firstname_field.isFieldReadyToBeSent()) {
				view_tv_firstname_field.animateFieldError(Languages.getShopErrorFirstnameRequired())
				return
			}
		}
		if (fieldViewId == R.id.view_tv_lastname_field || fieldViewId == -1) {
			if (!view_tv_lastname_field.isFieldReadyToBeSent()) {
				view_tv_lastname_field.animateFieldError(Languages.getShopErrorLastnameRequired())
				return
			}
		}

		if (fieldViewId == R.id.view_tv_email_field || fieldViewId == -1) {
			if (!view_tv_email_field.isFieldReadyToBeSent()) {
				view_tv_email_field.animateFieldError(Languages.getShopErrorEmailRequired())
				return
			}
		}

		if (fieldViewId == R.id.view_tv_phonenumber_field || fieldViewId == -1) {
			if (!view_tv_phonenumber_field.isFieldReadyToBeSent()) {
				// The phone has no dedicated message and uses the generic required-field text.
				view_tv_phonenumber_field.animateFieldError(Languages.getShopErrorFieldRequired())
				return
			}
		}
	}

	companion object {

		/**
		 * Debounce delay in milliseconds before the phone and shipping address are pushed.
		 */
		private const val TIME_TO_UPDATE = 1000L
	}
}
