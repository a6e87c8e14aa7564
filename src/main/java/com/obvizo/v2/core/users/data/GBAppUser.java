package com.obvizo.v2.core.users.data;

/** The app's user: the customer once logged in, else null. */
public class GBAppUser {

    private static GBAppUser sInstance;

    private GBCustomer mCustomer;

    public static synchronized GBAppUser instance() {
        if (sInstance == null) {
            sInstance = new GBAppUser();
        }
        return sInstance;
    }

    public GBCustomer getCustomer() {
        return mCustomer;
    }
}
