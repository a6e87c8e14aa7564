package com.obvizo.v2.commerce.core.data.requests.data

/** A parsed backend reply: its data when isSuccess, else its error. */
class CommerceAPIResponse<T>(val isSuccess: Boolean, private val data: T?, private val error: ErrorResponse?) {

    @Suppress("UNCHECKED_CAST")
    val dataResponse: T
        get() = data as T

    val errorResponse: ErrorResponse
        get() = error ?: ErrorResponse(null)

    fun hasErrorData(): Boolean = error?.errorLanguageVar != null

    /** The error of a reply; errorLanguageVar is a key of the app's texts. */
    class ErrorResponse(val errorLanguageVar: String?)
}
