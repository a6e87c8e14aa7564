/*
 * Handles the payment return URL that MercadoPago redirects to, reading its query parameters and
 * settling the order on the backend. onCreate shows a loading dialog and, only for an "approved"
 * or "pending" collection status, calls executeMercadoPagoPayment. That method's callback turns
 * the API reply into a MercadoPagoPaymentResponse, either the payment or an error message, and
 * publishes it through MercadoPagoRepositoryData before closing the screen. onStart and onStop
 * keep the shared foreground counter and stats tracking in step while the screen is visible.
 */
package com.obvizo.v2.payment.mercadopago.core.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater

import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoAPIManager
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoRepositoryData
import com.nexolife.nancyamancio.GBPaymentMercadoPagoModule.R

class MercadoPagoPaymentLoadingCallbackActivity : GBNavbarActivity() {

    private val COLLECTION_STATUS_APPROVED = "approved"
    private val COLLECTION_STATUS_PENDING = "pending"

    companion object {
        val EXTRA_CALLBACK_URL = "EXTRA_CALLBACK_URL"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this be started from any Context, including a non-Activity
         * one.
         */
        fun startActivity(context: Context, callbackUrl: String) {
            val intent = Intent(context, MercadoPagoPaymentLoadingCallbackActivity::class.java)
            intent.putExtra(EXTRA_CALLBACK_URL, callbackUrl)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = LayoutInflater.from(baseContext)
        inflater.inflate(R.layout.mercadopago_payment_loading_callback_activity,mContent,true)
        mContent.setBackgroundColor(Color.TRANSPARENT)

        val extras = intent.extras
        // Each !! here throws if the extras or that query parameter are missing, so a callback URL
        // lacking any of the six parameters crashes before the loading dialog appears.
        val urlCallback = extras!!.getString(EXTRA_CALLBACK_URL)
        val uriParse = Uri.parse(urlCallback)
        val sectionId = uriParse.getQueryParameter("sectionId")!!
        val externalReference = uriParse.getQueryParameter("external_reference")!!
        val collectionId = uriParse.getQueryParameter("collection_id")!!
        val collectionStatus = uriParse.getQueryParameter("collection_status")!!
        val paymentType = uriParse.getQueryParameter("payment_type")!!
        val preferenceId = uriParse.getQueryParameter("preference_id")!!


        // Loading indicator
        val loadingExecutePayment = MutableLiveData<Boolean>()
        // The dialog fragment receives this LiveData and reads true as "loading". postValue
        // applies it asynchronously, so the value is set after this line returns.
        loadingExecutePayment.postValue(true)
        val fragmentLoading = CommerceCheckoutLoadingDialogFragment.newInstance(
                sectionId,
                Languages.getCommerceCheckoutPaymentLoading(),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG).color, loadingExecutePayment
        )
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, fragmentLoading)
        transaction.commit()


        // Any other status, such as "rejected", closes the screen without calling
        // setLiveMercadoPagoResponse, so observers of MercadoPagoRepositoryData get no new value.
        if (collectionStatus == COLLECTION_STATUS_APPROVED || collectionStatus == COLLECTION_STATUS_PENDING) {
            executeMercadoPagoPayment(
                    externalReference,
                    collectionId,
                    collectionStatus,
                    paymentType,
                    preferenceId
            )
        } else {
            finish()
        }
    }


    fun executeMercadoPagoPayment(
            orderId: String,
            collectionId: String,
            collectionStatus: String,
            paymentType: String,
            preferenceId: String
    ) {
        // The order id sent to the API is the callback's external_reference parameter, passed in
        // as orderId.
        MercadoPagoAPIManager.postMercadoPagoExecutePayment(orderId, collectionId, collectionStatus, paymentType, preferenceId,
                object : CommerceAPIManagerListener<GBPaymentResponse> {
                    override fun onRequestResponse(responseApi: CommerceAPIResponse<GBPaymentResponse>) {
                        val mpResponse = MercadoPagoPaymentResponse()
                        // A reply counts as paid only when the request succeeded and its status is
                        // SUCCESS or OFFLINEPAYMENT. For example, a successful reply with any
                        // other status goes to an error branch.
                        if (responseApi.isSuccess && (responseApi.dataResponse.status == GBPaymentResponse.PaymentStatus.SUCCESS || responseApi.dataResponse.status == GBPaymentResponse.PaymentStatus.OFFLINEPAYMENT)) {
                            mpResponse.setPaymentResponse(responseApi)
                        } else if (responseApi.hasErrorData() && Utils.isStringValid(responseApi.errorResponse.errorLanguageVar)) {
                            mpResponse.setErrorMessage(Languages.getLanguageString(responseApi.errorResponse.errorLanguageVar, Languages.getShopErrorPaymentFailed()))
                        } else {
                            mpResponse.setErrorMessage(Languages.getShopErrorPaymentFailed())
                        }
                        // The result is published before finish(), so whoever observes the
                        // repository gets it even though this screen closes.
                        MercadoPagoRepositoryData.setLiveMercadoPagoResponse(mpResponse)
                        finish()
                    }
                }
        )
    }


    override fun onStart() {
        super.onStart()
        // Each visible screen raises the shared counter. onStop lowers it, and tracking stops only
        // when no screen remains counted.
        GBApplication.incrementCounter()

        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance().startTracking()
        }
        StatsManager.getInstance().startTrackingExternStats(this)

    }

    override fun onStop() {
        GBApplication.decrementCounter()
        // The counter is decremented before this check, so the last visible screen stopping brings
        // it to 0 and stops tracking.
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking()
        }
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    override fun isNavbarCollapsed(): Boolean {
        return false
    }

    /**
     * The screen closes only through the finish() calls in onCreate and in the payment callback.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
