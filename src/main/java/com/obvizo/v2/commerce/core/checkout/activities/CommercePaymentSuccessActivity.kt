/*
 * Shows the confirmation of a payment. startActivity puts the section id and the backend's payment
 * response into the intent, and onCreate reads them back to pick the fragment: the offline
 * confirmation for an offline payment, the plain one for any other status.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceMercadoPagoOfflinePaymentSuccessFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommercePaymentSuccessFragment
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse.PaymentStatus

/** The confirmation of a payment: the offline confirmation for an offline payment, else the paid one. */
class CommercePaymentSuccessActivity : GBNavbarActivity() {

    override fun isNavbarCollapsed() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the shown fragment itself, so the fragment
        // is built only on a first creation.
        if (savedInstanceState == null) {
            // The !! throws when the extra is missing; startActivity always sets it.
            val sectionId = intent.getStringExtra(EXTRA_SECTION_ID)!!
            val response = intent.getSerializableExtra(EXTRA_PAYMENT_RESPONSE) as GBPaymentResponse
            val fragment = if (response.status == PaymentStatus.OFFLINEPAYMENT) CommerceMercadoPagoOfflinePaymentSuccessFragment.newInstance(sectionId, response)
                else CommercePaymentSuccessFragment.newInstance(sectionId, response)
            // commitNow attaches the fragment before onCreate returns, rather than on a later
            // pass.
            supportFragmentManager.beginTransaction().replace(mContent.id, fragment).commitNow()
        }
    }

    companion object {
        const val EXTRA_SECTION_ID = "sectionId"
        const val EXTRA_PAYMENT_RESPONSE = "paymentResponse"

        /**
         * Lets Java callers write CommercePaymentSuccessActivity.startActivity without going
         * through Companion.
         */
        @JvmStatic
        fun startActivity(context: Context, sectionId: String, response: GBPaymentResponse) {
            context.startActivity(Intent(context, CommercePaymentSuccessActivity::class.java)
                .putExtra(EXTRA_SECTION_ID, sectionId).putExtra(EXTRA_PAYMENT_RESPONSE, response))
        }
    }
}
