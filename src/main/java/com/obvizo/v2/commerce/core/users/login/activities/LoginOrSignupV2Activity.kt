/*
 * Builds the login screen in code: two GBProfileBasicField inputs and a GBButtonIcon stacked in a
 * vertical LinearLayout that is added to the navbar activity's content. A tap sends the trimmed
 * email and the untouched password to GBApiUserManager.login, and its listener either finishes the
 * activity or shows the reply's error under the password field. The companion's startActivity
 * opens the screen, as the orders page's login button does.
 */
package com.obvizo.v2.commerce.core.users.login.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.LinearLayout
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBCustomer

/**
 * The login screen of the shop's customer accounts: email, password and a button. A refused login
 * shows the backend's message under the password and stays; a login closes the screen.
 */
class LoginOrSignupV2Activity : GBNavbarActivity() {

    /**
     * Returning false keeps the navbar expanded on this screen, and the layout below is padded by
     * its height.
     */
    override fun isNavbarCollapsed() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navbar.setTitle(Languages.getLogin(), true)
        val email = GBProfileBasicField(this, null).apply {
            id = R.id.view_et_login
            label = Languages.getEmail()
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS)
        }
        val password = GBProfileBasicField(this, null).apply {
            id = R.id.view_et_password
            label = Languages.getPassword()
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
        }
        val button = GBButtonIcon(this).apply {
            id = R.id.view_btn_login
            text = Languages.getLogin()
            setOnClickListener {
                // Only the email is trimmed, so spaces typed around a password are sent as part of
                // it.
                GBApiUserManager.instance().login(email.fieldData.trim(), password.fieldData, object : CommerceAPIManagerListener<GBCustomer> {
                    override fun onRequestResponse(responseApi: CommerceAPIResponse<GBCustomer>) {
                        // errorResponse is never null, because a missing error becomes an
                        // ErrorResponse with a null key, and the key is passed as both arguments
                        // of getLanguageString. Typing in the password field afterwards hides the
                        // message again.
                        if (responseApi.isSuccess) finish()
                        else responseApi.errorResponse.errorLanguageVar.let { password.animateFieldError(Languages.getLanguageString(it, it)) }
                    }
                })
            }
        }
        mContent.addView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // The top padding equals the navbar's height, so the email field starts below the
            // navbar.
            setPadding(0, navbar.navBarHeight, 0, 0)
            addView(email)
            addView(password)
            addView(button)
        })
    }

    companion object {
        /** Opens the screen. The first commit never tells what the flag means; this screen reads it not. */
        @JvmStatic
        fun startActivity(activity: Activity, b: Boolean) {
            // The intent has no extras and no request code, so the caller gets no result back.
            activity.startActivity(Intent(activity, LoginOrSignupV2Activity::class.java))
        }
    }
}
