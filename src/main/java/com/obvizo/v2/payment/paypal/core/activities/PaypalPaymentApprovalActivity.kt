package com.obvizo.v2.payment.paypal.core.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.core.common.activities.GBNavbarActivity

/**
 * PayPal's approval page of a payment, in a web view. When the page sends the buyer to the payment
 * return URL, the screen hands that URL, with PayPal's payment and payer ids, back to the checkout.
 */
class PaypalPaymentApprovalActivity : GBNavbarActivity() {

    override fun isNavbarCollapsed() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url == null || !CommerceAPIUtils.isRedirectionUrlCallback(url)) return false
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_RETURN_URL, url))
                finish()
                return true
            }
        }
        mContent.addView(webView, FrameLayout.LayoutParams(-1, -1).apply { topMargin = navbar.navBarHeight })
        webView.loadUrl(intent.getStringExtra(EXTRA_URL)!!)
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_RETURN_URL = "returnUrl"

        fun startActivityForResult(activity: Activity, url: String, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, PaypalPaymentApprovalActivity::class.java).putExtra(EXTRA_URL, url), requestCode)
        }
    }
}
