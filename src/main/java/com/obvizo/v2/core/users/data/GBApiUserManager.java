package com.obvizo.v2.core.users.data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.commerce.core.data.requests.CommerceAPITask;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/** The login state of the user, and the customer account calls of the commerce backend. */
public class GBApiUserManager {

    public enum UserState { LOGGEDIN, LOGGEDOUT }

    private static final String LOGIN = "user/%s/login/";
    private static final String SIGNUP = "user/%s/signup/";
    private static final String CUSTOMER = "user/%s/customer/";
    private static final String ORDERS = "user/%s/orders/";

    private static GBApiUserManager sInstance;

    private final MutableLiveData<UserState> mUserState = new MutableLiveData<>();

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

    /** The state of the stored login; it turns LOGGEDIN on each login. Read on the main thread. */
    public LiveData<UserState> getUserStateLiveData() {
        UserState state = isLoggedIn() ? UserState.LOGGEDIN : UserState.LOGGEDOUT;
        if (mUserState.getValue() != state) mUserState.setValue(state);
        return mUserState;
    }

    /** Logs the customer in with their email and password; on success the customer is kept. */
    public void login(String email, String password, CommerceAPIManagerListener<GBCustomer> listener) {
        request(LOGIN, Request.Method.POST, credentials(email, password), listener);
    }

    /** Creates the customer's account and logs them in, as login does. */
    public void signUp(String email, String password, CommerceAPIManagerListener<GBCustomer> listener) {
        request(SIGNUP, Request.Method.POST, credentials(email, password), listener);
    }

    /** Loads the logged-in customer again (names, addresses), then runs onLoaded. */
    public void loadCustomer(Runnable onLoaded) {
        request(CUSTOMER, Request.Method.GET, null, response -> onLoaded.run());
    }

    /** The logged-in customer's placed orders. */
    public void loadOrders(CommerceAPIManagerListener<List<GBOrder>> listener) {
        String url = CommerceAPIUrlHelper.getCommerceApiUrl(ORDERS);
        GBThreadPoolExecutor.instance().execute(new CommerceAPITask<List<GBOrder>>(null, listener, url, Request.Method.GET, url,
                new TypeToken<List<GBOrder>>() {}.getType()));
    }

    private static JSONObject credentials(String email, String password) {
        try {
            return new JSONObject().put("email", email).put("password", password);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void request(String path, int method, JSONObject body, CommerceAPIManagerListener<GBCustomer> listener) {
        String url = CommerceAPIUrlHelper.getCommerceApiUrl(path);
        GBThreadPoolExecutor.instance().execute(new CommerceAPITask<GBCustomer>(body, response -> {
            if (response.isSuccess()) {
                GBAppUser.instance().setCustomer(response.getDataResponse());
                mUserState.setValue(UserState.LOGGEDIN);
            }
            listener.onRequestResponse(response);
        }, url, method, url, GBCustomer.class));
    }
}
