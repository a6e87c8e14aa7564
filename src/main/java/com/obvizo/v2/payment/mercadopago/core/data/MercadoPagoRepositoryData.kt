/*
 * Keeps the latest MercadoPago payment response in a LiveData that the checkout can observe, and
 * exposes it only as read-only.
 */
package com.obvizo.v2.payment.mercadopago.core.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse

/** The last MercadoPago payment result, for the checkout to observe. */
object MercadoPagoRepositoryData {

    private val mLiveMercadoPagoResponse = MutableLiveData<MercadoPagoPaymentResponse>()

    val liveMercadoPagoResponse: LiveData<MercadoPagoPaymentResponse> = mLiveMercadoPagoResponse

    @JvmStatic
    fun setLiveMercadoPagoResponse(response: MercadoPagoPaymentResponse) {
        // Assigning value must happen on the main thread; each new response replaces the previous
        // one.
        mLiveMercadoPagoResponse.value = response
    }
}
