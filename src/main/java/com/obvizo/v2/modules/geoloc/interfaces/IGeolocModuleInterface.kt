package com.obvizo.v2.modules.geoloc.interfaces

/**
 * Stand-in: the bridge of the geolocation module (an outside service, the device's location), kept
 * to what the form fields call.
 */
interface IGeolocModuleInterface {

    /** Tells the user that the app may not read the location. */
    fun showToastForLocationPermission()
}
