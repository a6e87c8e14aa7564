package com.obvizo.v2.core.data.stats;

/**
 * Usage statistics. Stand-in for the analytics service, which can't be had here: it holds the
 * Firebase manager stand-in, which records what it is told.
 */
public class StatsManager {

    private static StatsManager sInstance;

    private final CommerceFirebaseManager mCommerceFirebaseManager = new CommerceFirebaseManager();

    public static synchronized StatsManager getInstance() {
        if (sInstance == null) {
            sInstance = new StatsManager();
        }
        return sInstance;
    }

    public CommerceFirebaseManager getCommerceFirebaseManager() {
        return mCommerceFirebaseManager;
    }
}
