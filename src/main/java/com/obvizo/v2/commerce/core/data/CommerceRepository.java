/*
 * The one shared access point to the commerce backend. Each load builds a URL from a path
 * template, runs a CommerceAPITask on the thread pool, and after a successful reply sets the
 * result into a LiveData. Collections and shop settings live in fields that each load overwrites.
 * Product lists get a fresh LiveData per call, and geographic lookups write into a LiveData the
 * caller supplies. Failed replies set nothing, so observers keep the last value they had.
 */
package com.obvizo.v2.commerce.core.data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData;
import com.obvizo.v2.commerce.core.data.requests.CommerceAPITask;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.data.commerce.models.GBCollection;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import java.util.List;

/** The commerce data source: it loads the shop's data from the commerce backend into LiveData. */
public class CommerceRepository {

    /**
     * CommerceAPIUrlHelper fills the first %s of each template with the webzine id and the rest
     * with the call's values, so STATES with "US" gives "geo/<webzine id>/country/US/states/".
     */
    private static final String COLLECTIONS = "catalog/%s/collections/";
    private static final String COLLECTION_PRODUCTS = "catalog/%s/collection/%s/products/";
    private static final String INFOS = "shop/%s/infos/";
    private static final String COUNTRIES = "geo/%s/countries/";
    private static final String STATES = "geo/%s/country/%s/states/";
    private static final String ZIP_STATE = "geo/%s/country/%s/zip/%s/state/";

    private static CommerceRepository sInstance;

    private final MutableLiveData<List<GBCollection>> mCollections = new MutableLiveData<>();
    private final MutableLiveData<GBCommerceBaseInfos> mCommerceInfos = new MutableLiveData<>();
    private final CommerceBagRepositoryData mBagRepository = new CommerceBagRepositoryData();

    /**
     * synchronized makes concurrent first calls share one instance.
     */
    public static synchronized CommerceRepository getInstance() {
        if (sInstance == null) {
            sInstance = new CommerceRepository();
        }
        return sInstance;
    }

    public LiveData<List<GBCollection>> getCollections() {
        return mCollections;
    }

    public void loadCollections() {
        String url = CommerceAPIUrlHelper.getCommerceApiUrl(COLLECTIONS);
        GBThreadPoolExecutor.instance().execute(new CommerceAPITask<List<GBCollection>>(null, response -> {
            // The URL is passed twice, as the address and as the request's tag.
            if (response.isSuccess()) mCollections.setValue(response.getDataResponse());
        }, url, Request.Method.GET, url, new TypeToken<List<GBCollection>>() {}.getType()));
    }

    /** The products of a collection, loaded anew on each call. */
    public LiveData<List<GBProduct>> getCollectionProducts(String collectionId) {
        // Because each call makes a new LiveData, an observer sees only the reply to the call that
        // returned it, and nothing if that request fails.
        MutableLiveData<List<GBProduct>> products = new MutableLiveData<>();
        String url = CommerceAPIUrlHelper.getCommerceApiUrl(COLLECTION_PRODUCTS, collectionId);
        GBThreadPoolExecutor.instance().execute(new CommerceAPITask<List<GBProduct>>(null, response -> {
            if (response.isSuccess()) products.setValue(response.getDataResponse());
        }, url, Request.Method.GET, url, new TypeToken<List<GBProduct>>() {}.getType()));
        return products;
    }

    public CommerceBagRepositoryData getBagRepository() {
        return mBagRepository;
    }

    public void loadCommerceBag() {
        mBagRepository.loadBag();
    }

    /** The shop settings, once loadCommerceInfos has answered. */
    public LiveData<GBCommerceBaseInfos> getCommerceInfos() {
        return mCommerceInfos;
    }

    /** Loads the shop settings, then runs onLoaded. */
    public void loadCommerceInfos(Runnable onLoaded) {
        String url = CommerceAPIUrlHelper.getCommerceApiUrl(INFOS);
        GBThreadPoolExecutor.instance().execute(new CommerceAPITask<GBCommerceBaseInfos>(null, response -> {
            if (response.isSuccess()) {
                mCommerceInfos.setValue(response.getDataResponse());
                // onLoaded runs only after a successful reply and after the settings are set, so
                // it can read getCommerceInfos; on failure it never runs.
                onLoaded.run();
            }
        }, url, Request.Method.GET, url, GBCommerceBaseInfos.class));
    }

    /**
     * The caller owns target, so separate callers do not share results.
     */
    public void loadCountries(MutableLiveData<List<GBGeoRegion>> target) {
        get(CommerceAPIUrlHelper.getCommerceApiUrl(COUNTRIES), new TypeToken<List<GBGeoRegion>>() {}.getType(), target);
    }

    public void loadStates(String countryCode, MutableLiveData<List<GBGeoRegion>> target) {
        get(CommerceAPIUrlHelper.getCommerceApiUrl(STATES, countryCode), new TypeToken<List<GBGeoRegion>>() {}.getType(), target);
    }

    /** Posts the code of the state the zip code lies in, or null when the backend knows none. */
    public void detectState(String countryCode, String zip, MutableLiveData<String> target) {
        get(CommerceAPIUrlHelper.getCommerceApiUrl(ZIP_STATE, countryCode, android.net.Uri.encode(zip)), String.class, target);
    }

    /**
     * Shared by the geographic lookups: target gets the parsed reply only on success, so a failed
     * lookup leaves its previous value in place.
     */
    private <T> void get(String url, java.lang.reflect.Type type, MutableLiveData<T> target) {
        GBThreadPoolExecutor.instance().execute(new CommerceAPITask<T>(null, response -> {
            if (response.isSuccess()) target.setValue(response.getDataResponse());
        }, url, Request.Method.GET, url, type));
    }
}
