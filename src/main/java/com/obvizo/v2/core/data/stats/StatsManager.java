package com.obvizo.v2.core.data.stats;

import android.app.Activity;
import java.util.ArrayList;
import java.util.List;

/**
 * Usage statistics. Stand-in for the analytics service, which can't be had here: it keeps the
 * tracking state and the screens tracked, and holds the Firebase manager stand-in, which records
 * what it is told.
 */
public class StatsManager {

    private static StatsManager sInstance;

    private final CommerceFirebaseManager mCommerceFirebaseManager = new CommerceFirebaseManager();
    private final List<String> mTrackedScreens = new ArrayList<>();
    private boolean mIsTracking;

    public static synchronized StatsManager getInstance() {
        if (sInstance == null) {
            sInstance = new StatsManager();
        }
        return sInstance;
    }

    public CommerceFirebaseManager getCommerceFirebaseManager() {
        return mCommerceFirebaseManager;
    }

    public boolean getIfStatManagerIsTracking() {
        return mIsTracking;
    }

    public void startTracking() {
        mIsTracking = true;
    }

    public void stopTracking() {
        mIsTracking = false;
    }

    /** Counts an outside page shown in the activity. */
    public void startTrackingExternStats(Activity activity) {
        mTrackedScreens.add(activity.getClass().getSimpleName());
    }

    public void stopTrackingExternStats(Activity activity) {
        mTrackedScreens.remove(activity.getClass().getSimpleName());
    }
}
