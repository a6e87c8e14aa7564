package com.obvizo.v2.core.users.data;

/** The login state of the user. */
public class GBApiUserManager {

    private static GBApiUserManager sInstance;

    public static synchronized GBApiUserManager instance() {
        if (sInstance == null) {
            sInstance = new GBApiUserManager();
        }
        return sInstance;
    }

    /** A user is logged in while the app user holds a customer. */
    public boolean isLoggedIn() {
        return GBAppUser.instance().getCustomer() != null;
    }
}
