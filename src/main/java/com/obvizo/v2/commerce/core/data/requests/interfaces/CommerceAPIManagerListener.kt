package com.obvizo.v2.commerce.core.data.requests.interfaces

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse

/** The callback of a backend request, on the main thread. */
interface CommerceAPIManagerListener<T> {
    fun onRequestResponse(responseApi: CommerceAPIResponse<T>)
}
