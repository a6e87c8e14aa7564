package com.obvizo.v2.core.users.data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/** The login state of the user. */
public class GBApiUserManager {

    public enum UserState { LOGGEDIN, LOGGEDOUT }

    private static GBApiUserManager sInstance;

    private final MutableLiveData<UserState> mUserStateLiveData = new MutableLiveData<>(UserState.LOGGEDOUT);

    public static synchronized GBApiUserManager instance() {
        if (sInstance == null) {
            sInstance = new GBApiUserManager();
        }
        return sInstance;
    }

    public LiveData<UserState> getUserStateLiveData() {
        return mUserStateLiveData;
    }

    /** A user is logged in while the app user holds a customer. */
    public boolean isLoggedIn() {
        return GBAppUser.instance().getCustomer() != null;
    }
}
