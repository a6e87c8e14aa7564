package com.obvizo.v2.core.common.utils

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

/** The chrome client of the app's web pages: it hands the pages' console messages to the log. */
class CustomWebChromeClient : WebChromeClient() {

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        GBLog.d("WebConsole", consoleMessage.message())
        return true
    }
}
