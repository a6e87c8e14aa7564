package com.obvizo.v2.commerce.core.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Stand-in for the wallet-payment service, which can't be had here: it is never ready to pay. */
class GBGooglePayManager {

    val isReadyToPayLiveData: LiveData<Boolean> = MutableLiveData(false)

    companion object {
        private val sInstance = GBGooglePayManager()

        @JvmStatic
        fun getInstance() = sInstance
    }
}
