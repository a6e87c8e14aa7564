package com.obvizo.v2.commerce.core.users.login;

import android.text.Html;

/** Texts of the login and terms screens. */
public final class LoginV2Utils {

    private LoginV2Utils() {
    }

    /** The terms text, whose HTML links (such as the terms of sale) become link spans. */
    public static CharSequence getSpannableTerms(String text) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }
}
