/*
 * Shows a checkout authorization page in a WebView and hands off to
 * MercadoPagoPaymentLoadingCallbackActivity once navigation reaches a redirection callback URL.
 * onCreate reads the URL and section id that startActivity put in the intent, then initUI sets up
 * the WebView and installs a client whose callbacks share isLoadingLiveData and loadingFragment:
 * the loading dialog is shown while a page loads and dismissed when it finishes. Links whose text
 * contains none of urlDomains open in the internal browser, and requests containing the logout
 * path call removeSessionCookies. onStart and onStop keep an app-wide counter and stats tracking
 * in step.
 */
package com.obvizo.v2.payment.mercadopago.core.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.utils.CustomWebChromeClient
import com.obvizo.v2.core.common.utils.CustomWebViewClient
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.IntentUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.ObservableWebView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.mercadopago.R.id
import com.nexolife.nancyamancio.GBPaymentMercadoPagoModule.R
import java.util.StringTokenizer

/**
 * Handle mercado pago payment authorization
 *
 */
class MercadoPagoPaymentExternalAuthorizationActivity : GBNavbarActivity() {


    /**
     * Read from the intent in onCreate; initUI loads it with !!, so a missing EXTRA_URL throws
     * there.
     */
    private var url: String? = null

    /**
     * May be null; passed on to the loading dialog and to the internal browser.
     */
    var sectionId: String? = null
        private set
    /**
     * Handed to the loading dialog in initUI; true from the moment the dialog is shown until the
     * next onPageFinished.
     */
    val isLoadingLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    /**
     * Assigned in initUI before loadUrl, so every WebView callback that touches it runs after
     * assignment.
     */
    lateinit var loadingFragment: CommerceCheckoutLoadingDialogFragment

    /**
     * The page callbacks run on the main thread and set the value directly, so each callback reads
     * the value the one before it left.
     */
    init {
        isLoadingLiveData.value = false
    }


    /********************************************************************************************************************
     * LIFECYCLE METHODS
     */

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        url = intent.getStringExtra(EXTRA_URL)
        sectionId = intent.getStringExtra(EXTRA_SECTIONID)

        // Must come before initUI, which looks up the WebView by id in this layout.
        setContentView(R.layout.mercadopago_payment_authorization_layout)

        initUI()
    }

    private fun initUI() {

        loadingFragment = CommerceCheckoutLoadingDialogFragment.newInstance(sectionId, Languages.getCommerceCheckoutPaymentLoading(), -1, isLoadingLiveData)

        findViewById<ObservableWebView>(id.view_payment_webview).settings.domStorageEnabled = true
        findViewById<ObservableWebView>(id.view_payment_webview).settings.databaseEnabled = true
        findViewById<ObservableWebView>(id.view_payment_webview).settings.javaScriptEnabled = true
        findViewById<ObservableWebView>(id.view_payment_webview).settings.allowContentAccess = true
        findViewById<ObservableWebView>(id.view_payment_webview).webChromeClient = CustomWebChromeClient()
        findViewById<ObservableWebView>(id.view_payment_webview).webViewClient = object : CustomWebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // Hidden at the start of every page load and shown again in onPageFinished unless
                // the page is a callback URL.
                findViewById<ObservableWebView>(id.view_payment_webview).visibility = View.GONE

                if (url != null && CommerceAPIUtils.isRedirectionUrlCallback(url)) {
                    // The callback URL is rewritten by refractCallbackUrl before being passed on,
                    // and this screen closes.
                    MercadoPagoPaymentLoadingCallbackActivity.startActivity(baseContext, refractCallbackUrl(url))
                    finish()
                } else if (isLoadingLiveData.value!! == false && !loadingFragment.isAdded ) {
                        isLoadingLiveData.value = true
                        loadingFragment.show(supportFragmentManager, TAG)
                }
            }

            override fun getJavascriptInterfaceNames(): Array<String> {
                return arrayOf()
            }

            @SuppressWarnings("deprecation")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Older overload with the same routing as the WebResourceRequest one below.
                if (Utils.isStringValid(url) && CommerceAPIUtils.isRedirectionUrlCallback(url!!) ) {
                    MercadoPagoPaymentLoadingCallbackActivity.startActivity(baseContext, this@MercadoPagoPaymentExternalAuthorizationActivity.refractCallbackUrl(url))
                    finish()
                    return true
                }

                // Returning true stops the WebView from loading the link itself.
                if (isExternalUrl(url!!)) {
                    IntentUtils.startInternalBrowser(this@MercadoPagoPaymentExternalAuthorizationActivity, url, sectionId)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if ( request?.url != null &&  CommerceAPIUtils.isRedirectionUrlCallback(request.url.toString())) {
                    MercadoPagoPaymentLoadingCallbackActivity.startActivity(baseContext, refractCallbackUrl(request.url.toString()))
                    finish()
                    return true
                }
                if (isExternalUrl(request?.url!!.toString())) {
                    IntentUtils.startInternalBrowser(this@MercadoPagoPaymentExternalAuthorizationActivity, request?.url?.toString(), sectionId)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            /**
             * Needed to handle logouts
             */
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                // With a null request the expression becomes the string "null", which never
                // contains the logout path.
                if (request?.url.toString().contains(URL_LOGOUT)) {
                    removeSessionCookies(view)
                }

                return super.shouldInterceptRequest(view, request)
            }

            @SuppressWarnings("deprecation")
            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                if (url!!.contains(URL_LOGOUT)) {
                    removeSessionCookies(view)
                }

                return super.shouldInterceptRequest(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                try {
                    // Dismiss only if this client showed the dialog; any exception is logged so
                    // the flag reset and visibility change still run.
                    if (isLoadingLiveData.value != null && isLoadingLiveData.value!!) {
                        loadingFragment.dismiss()
                    }
                } catch (e: Exception) {
                    GBLog.e(TAG, e.message, e)
                }

                // Reset so the next onPageStarted can show the dialog again.
                isLoadingLiveData.value = false

                // A callback page stays hidden because the activity is already finishing.
                if (url == null || !CommerceAPIUtils.isRedirectionUrlCallback(url)) {
                    findViewById<ObservableWebView>(id.view_payment_webview).visibility = View.VISIBLE
                }
                super.onPageFinished(view, url)
            }
        }
        findViewById<ObservableWebView>(id.view_payment_webview).loadUrl(url!!)
    }

    fun isExternalUrl(url: String): Boolean {

        for (domain in urlDomains) {
            if (url.contains(domain)) {
                return false
            }
        }

        return true
    }

    /**
     * Turns every "?" after the first into "&". "a?b?c" gives three tokens, rebuilt as "a?b&c".
     * With at most two tokens, as in "a?b", the input is returned unchanged. StringTokenizer drops
     * empty tokens, so "a??b" also yields two.
     */
    fun refractCallbackUrl(url: String): String {

        var url = url
        val tokenizer = StringTokenizer(url, "?")

        val count = tokenizer.countTokens()
        if (count >= 0 && count <= 2) {
            return url
        }
        url = ""
        var cpt = 0
        while (tokenizer.hasMoreTokens()) {
            url += tokenizer.nextToken()

            // The first token is followed by "?", middle tokens by "&", and the last by nothing.
            if (cpt == 0) {
                url += "?"
            } else if (cpt != count - 1) {
                url += "&"
            }

            cpt++
        }
        return url
    }

    @SuppressWarnings("deprecation")
    override fun onBackPressed() {
        val webView = findViewById<ObservableWebView>(id.view_payment_webview)

        // Back walks the WebView history first and leaves the screen only when no history is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before the superclass tears the activity down.
        findViewById<ObservableWebView>(id.view_payment_webview).destroy()
        super.onDestroy()
    }

    public override fun onStart() {
        super.onStart()
        // Raised here and lowered in onStop; tracking starts only if it is not already running.
        GBApplication.incrementCounter()

        if (!StatsManager.getInstance().ifStatManagerIsTracking) {
            StatsManager.getInstance().startTracking()
        }

        StatsManager.getInstance().startTrackingExternStats(this)
    }

    public override fun onStop() {

        GBApplication.decrementCounter()

        // Global tracking stops only when no counted screen is still started.
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking()
        }

        StatsManager.getInstance().stopTrackingExternStats(this)

        super.onStop()
    }


    /*******************************
     * Implementation of GBNavbarActivity
     */

    override fun isNavbarCollapsed() = false


    companion object {

        val TAG = "MercadoPagoPaymentExternalAuthorizationActivity"

        val EXTRA_URL = "EXTRA_URL"
        val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private val URL_LOGOUT = "/logout"

        /**
         * Matched by substring in isExternalUrl; anything else is treated as external.
         */
        private val urlDomains = arrayOf("mercadopago.com", "mercadolibre.com", "mercadolivre.com")

        fun startActivity(context: Context, url: String, sectionId: String?) {
            val intent = Intent(context, MercadoPagoPaymentExternalAuthorizationActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_SECTIONID, sectionId)
            // NEW_TASK lets callers launch this from a non-activity context such as the
            // application.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }


}
