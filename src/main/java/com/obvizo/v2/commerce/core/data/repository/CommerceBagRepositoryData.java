/*
 * Holds the latest bag the backend returned. Loading and adding both go through one request path,
 * which on success publishes the bag and its item list to two LiveData before telling the optional
 * listener. The static helpers work on a list of lines without calling the backend.
 */
package com.obvizo.v2.commerce.core.data.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import com.android.volley.Request;
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.commerce.core.data.requests.CommerceAPITask;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import java.util.List;
import org.json.JSONObject;

/** The bag as the backend last returned it, its lines, and the bag rules. */
public class CommerceBagRepositoryData {

    private static final String BAG = "bag/%s/";
    private static final String BAG_ADD = "bag/%s/add/";

    private final MutableLiveData<GBBag> mGbBagLive = new MutableLiveData<>();
    private final MutableLiveData<List<GBBagVariant>> mListBagVariants = new MutableLiveData<>();

    public LiveData<GBBag> getGbBagLive() {
        return mGbBagLive;
    }

    public LiveData<List<GBBagVariant>> getListBagVariants() {
        return mListBagVariants;
    }

    public void loadBag() {
        request(CommerceAPIUrlHelper.getCommerceApiUrl(BAG), Request.Method.GET, null, null);
    }

    /** Adds a quantity of a variant to the bag; the listener gets the new bag or the error. */
    public void addToBag(String variantId, int quantity, CommerceAPIManagerListener<GBBag> listener) {
        JSONObject body = new JSONObject();
        try {
            // JSONObject.put throws the checked JSONException; it is rethrown unchecked so callers
            // need no try block.
            body.put("variant_id", variantId).put("quantity", quantity);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        request(CommerceAPIUrlHelper.getCommerceApiUrl(BAG_ADD), Request.Method.POST, body, listener);
    }

    private void request(String url, int method, JSONObject body, CommerceAPIManagerListener<GBBag> listener) {
        GBThreadPoolExecutor.instance().execute(new CommerceAPITask<GBBag>(body, response -> {
            if (response.isSuccess()) {
                // The bag and its items are published from the same reply, the bag first.
                mGbBagLive.setValue(response.getDataResponse());
                mListBagVariants.setValue(response.getDataResponse().getItems());
            }
            // The listener is told on success and on failure alike, after the LiveData updates;
            // loadBag passes none.
            if (listener != null) listener.onRequestResponse(response);
        }, url, method, url, GBBag.class));
    }

    /** Caps each line's quantity at its variant's stock (a stock of -1 has no limit). */
    public static void adjustBagQuantities(List<GBBagVariant> variants) {
        for (GBBagVariant line : variants) {
            int stock = line.getVariant().getStock();
            // With stock 3 and quantity 5 the quantity becomes 3, stock 0 sets it to 0, and stock
            // -1 leaves any quantity as it is.
            if (stock != -1 && line.getQuantity() > stock) {
                line.setQuantity(stock);
            }
        }
    }

    public static boolean isWholeBagOutOfStock(List<GBBagVariant> variants) {
        for (GBBagVariant line : variants) {
            if (line.getVariant().hasStock()) {
                return false;
            }
        }
        // Reached when no line has stock, which includes an empty list.
        return true;
    }
}
