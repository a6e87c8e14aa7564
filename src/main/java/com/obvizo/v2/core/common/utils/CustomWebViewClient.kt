package com.obvizo.v2.core.common.utils

import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient

/** The web view client of the app's web pages, which subclasses adapt per page. */
abstract class CustomWebViewClient : WebViewClient() {

    /** The names of the JavaScript interfaces the page may reach. */
    open fun getJavascriptInterfaceNames(): Array<String> = arrayOf()

    /** Forgets the session cookies, as a logout from the page requires. */
    fun removeSessionCookies(view: WebView?) {
        CookieManager.getInstance().removeSessionCookies(null)
    }
}
