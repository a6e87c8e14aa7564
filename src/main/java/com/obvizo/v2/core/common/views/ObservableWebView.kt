package com.obvizo.v2.core.common.views

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The app's WebView. */
class ObservableWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
