/*
 * Keeps the logged-in customer as Gson JSON under one key of a private preferences file, reached
 * through one shared instance; a missing key means no customer.
 */
package com.obvizo.v2.core.users.data;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.gson.Gson;
import com.obvizo.v2.GBApplication;

/** The app's user: the customer once logged in, else null. The login is kept across launches. */
public class GBAppUser {

    private static final String PREFERENCES = "user";
    private static final String CUSTOMER = "customer";
    private static final Gson GSON = new Gson();

    private static GBAppUser sInstance;

    public static synchronized GBAppUser instance() {
        if (sInstance == null) {
            sInstance = new GBAppUser();
        }
        return sInstance;
    }

    public GBCustomer getCustomer() {
        String json = preferences().getString(CUSTOMER, null);
        // Parses anew on each call, so changes made to the returned customer stay unsaved until it
        // is passed back to setCustomer.
        return json == null ? null : GSON.fromJson(json, GBCustomer.class);
    }

    public void setCustomer(GBCustomer customer) {
        // apply() makes the new value readable at once and writes the file in the background.
        preferences().edit().putString(CUSTOMER, GSON.toJson(customer)).apply();
    }

    private static SharedPreferences preferences() {
        return GBApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
