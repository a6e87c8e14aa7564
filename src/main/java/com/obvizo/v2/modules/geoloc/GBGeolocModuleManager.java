package com.obvizo.v2.modules.geoloc;

import android.widget.Toast;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.geoloc.interfaces.IGeolocModuleInterface;

/**
 * Stand-in for the geolocation module (an outside service, the device's location): it is active
 * when "geoloc" is one of the settings' modules, and its bridge only asks the user, by a toast, to
 * let the app read the location. Under Robolectric the location and geocoder shadows stand in for
 * the device.
 */
public class GBGeolocModuleManager {

    private static final GBGeolocModuleManager sInstance = new GBGeolocModuleManager();

    private final IGeolocModuleInterface mBridge = () ->
            Toast.makeText(GBApplication.getAppContext(), Languages.getActivateGeolocation(), Toast.LENGTH_SHORT).show();

    public static GBGeolocModuleManager getInstance() {
        return sInstance;
    }

    public boolean isModuleActivated() {
        return Settings.isModuleActivated("geoloc");
    }

    public Object getBridgeImplementation() {
        return mBridge;
    }
}
