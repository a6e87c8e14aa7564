/*
 * A card entry form built in code: four EditTexts stacked above a scan button. Each field
 * re-checks the whole form on every edit and reports the result to one listener. cardObject turns
 * the field texts into a card object of the card library. The setters and fillCreditCardFromScan
 * write into the same fields, so filling them also fires the listener.
 */
package com.obvizo.v2.commerce.core.common.views

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.obvizo.v2.core.common.views.GBEditText
import com.stripe.android.model.Card

/**
 * The card form: four plain fields (number, name, expiry MM/YY, CVC) that make a card once it is
 * valid, and a button that asks for the card scanner.
 */
class GBCardInputView(context: Context) : LinearLayout(context) {

    interface OnCardInputListener {
        fun onCardGenerated(card: Card?)
    }

    private val mNumber = field("Card number", InputType.TYPE_CLASS_NUMBER)
    private val mName = field("Name on card", InputType.TYPE_CLASS_TEXT)
    private val mExpiry = field("MM/YY", InputType.TYPE_CLASS_DATETIME)
    private val mCvc = field("CVC", InputType.TYPE_CLASS_NUMBER)
    private val mFields = listOf(mNumber, mName, mExpiry, mCvc)
    private val mScanButton = Button(context).apply { text = "Scan card" }
    private var mListener: OnCardInputListener? = null

    init {
        orientation = VERTICAL
        mFields.forEach {
            addView(it)
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // Fires after any of the four fields changes, so the listener gets null on most
                // keystrokes and a card only once all fields form a valid one.
                override fun afterTextChanged(s: Editable?) {
                    mListener?.onCardGenerated(cardObject)
                }
            })
        }
        addView(mScanButton)
    }

    private fun field(hint: String, type: Int) = EditText(context).apply {
        this.hint = hint
        inputType = type
    }

    /** The card typed, or null while a field is empty, the expiry is not MM/YY or the card library finds the card invalid. */
    val cardObject: Card?
        get() {
            // Splitting on the slash keeps only the parts that are whole numbers: "12/25" gives
            // [12, 25], while "12/" or "1a/25" give one number and so no card.
            val expiry = mExpiry.text.split("/").mapNotNull { it.trim().toIntOrNull() }
            if (mFields.any { it.text.isBlank() } || expiry.size != 2) return null
            // The year is taken as two digits in the 2000s: "25" and "2025" both become 2025,
            // since 2025 % 100 is 25.
            return Card.Builder(mNumber.text.toString(), expiry[0], 2000 + expiry[1] % 100, mCvc.text.toString())
                .name(mName.text.toString()).build().takeIf { it.validateCard() }
        }

    fun initUIWithParams(params: GBEditText.UIParams) {
        mFields.forEach { it.setTextColor(params.mFieldTextFont.color) }
    }

    fun setTintColor(color: Int) {
        mFields.forEach { it.backgroundTintList = ColorStateList.valueOf(color) }
    }

    fun setCardNumber(number: String?) = mNumber.setText(number)

    fun setCardOwnersName(name: String?) = mName.setText(name)

    /**
     * Writes the MM/YY form that cardObject parses, e.g. month 3 and year 2027 give "03/27".
     */
    fun setCardExpiry(month: Int, year: Int) = mExpiry.setText(String.format("%02d/%02d", month, year % 100))

    fun setCardCVC(cvc: String?) = mCvc.setText(cvc)

    fun setOnCardInputListener(listener: OnCardInputListener) {
        mListener = listener
    }

    fun setScanButtonListener(listener: View.OnClickListener) = mScanButton.setOnClickListener(listener)

    fun fillCreditCardFromScan(card: Card?) {
        card ?: return
        setCardNumber(card.number)
        setCardOwnersName(card.name)
        // The expiry is written only when the scanned card has both a month and a year.
        card.expMonth?.let { month -> card.expYear?.let { setCardExpiry(month, it) } }
        setCardCVC(card.cvc)
    }
}
