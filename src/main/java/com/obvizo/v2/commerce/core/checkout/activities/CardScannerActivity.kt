package com.obvizo.v2.commerce.core.checkout.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.stripe.android.model.Card

/**
 * Stand-in for the card scanner (the camera and a card-scanning library), which can't be had here:
 * with no camera it reads no card, so it closes at once and returns none. A scanner that reads a
 * card returns RESULT_OK with the card's number, name, expiry and CVC in the extras below.
 */
class CardScannerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        const val EXTRA_NUMBER = "number"
        const val EXTRA_NAME = "name"
        const val EXTRA_EXP_MONTH = "expMonth"
        const val EXTRA_EXP_YEAR = "expYear"
        const val EXTRA_CVC = "cvc"

        fun startActivityForResult(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, CardScannerActivity::class.java), requestCode)
        }

        /** The card read, from a result's extras. */
        fun getCard(data: Intent): Card = Card.Builder(data.getStringExtra(EXTRA_NUMBER), data.getIntExtra(EXTRA_EXP_MONTH, 0),
            data.getIntExtra(EXTRA_EXP_YEAR, 0), data.getStringExtra(EXTRA_CVC)).name(data.getStringExtra(EXTRA_NAME)).build()
    }
}
