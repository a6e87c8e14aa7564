/*
 * Drives the form in section "30" and checks two things: a bad email and an unchosen topic keep
 * the form from being stored, and the completed form reaches the backend replacement with a
 * geocoded address. The shadow geocoder returns one fixed address for every lookup, so tapping the
 * address field's locate indicator fills in the same values whatever location is registered. The
 * sent entries are then read back from the backend state under forms/30.
 */
package com.nexolife.nancyamancio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldBasic;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity;
import com.obvizo.v2.core.roots.activities.RootActivity;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FormTest.GeocoderAtTheLouvre.class)
public class FormTest {

    /** The device's geocoder: every location is at one address. */
    @Implements(Geocoder.class)
    public static class GeocoderAtTheLouvre {
        /**
         * Reporting a geocoder as present lets code that checks Geocoder.isPresent go on to call
         * getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and maxResults and returns a one-element list. The country name
         * Germany is what the test later expects to be sent as the code "de".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Rue de Rivoli");
            address.setLocality("Paris");
            address.setAdminArea("IDF");
            address.setPostalCode("75001");
            address.setCountryName("Germany");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void formSectionRejectsBadEmailAndBlankTopicThenSendsTheGeolocatedForm() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class).putExtra(AbsRootBrowsingActivity.EXTRA_SECTION_ID, "30");
            RootActivity root = Robolectric.buildActivity(RootActivity.class, intent).setup().get();
            // The form container is three levels above the country spinner. Its children are
            // addressed by position: name at 1, email at 2, the topic block at 7 and the send
            // button last. Reordering the section's fields breaks these indexes.
            ViewGroup form = (ViewGroup) root.findViewById(R.id.view_field_country_spinner).getParent().getParent().getParent();
            View send = form.getChildAt(form.getChildCount() - 1);
            GBMatFieldBasic email = (GBMatFieldBasic) form.getChildAt(2);
            ((GBMatFieldBasic) form.getChildAt(1)).setText("Ann");
            email.setText("ann@");
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // A Location with no coordinates set is enough, because the shadow geocoder ignores
            // them. It must be registered as the GPS last known location before the locate
            // indicator is tapped.
            shadowOf((LocationManager) root.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
            ((GBMatEditText) root.findViewById(R.id.view_field_address_edittext)).getRightIndicator().performClick();
            send.performClick();
            // With email "ann@" and no topic chosen, both the email text and the topic's top
            // placeholder turn red, while the send button stays enabled for another attempt.
            assertEquals(Color.RED, email.getBasicEditText().getCurrentTextColor());
            assertEquals(Color.RED, ((TextView) form.getChildAt(7).findViewById(R.id.view_field_top_placeholder)).getCurrentTextColor());
            assertTrue(send.isEnabled());

            // Correcting only the email still leaves the topic blank, so this send must store
            // nothing. Selecting spinner item 1 gives the topic that is later stored as "Order".
            email.setText("ann@example.com");
            send.performClick();
            assertTrue(send.isEnabled());
            ((Spinner) root.findViewById(R.id.view_field_spinner)).setSelection(1);
            send.performClick();
            // Sending is asynchronous, so the test waits for forms/30 to exist. Finding exactly
            // one entry there confirms that the two refused sends stored nothing.
            Backend.idleUntil(() -> stored(backend) != null);
            JSONArray sent = stored(backend);
            assertEquals(1, sent.length());
            JSONObject data = sent.getJSONObject(0);
            assertEquals("ann@example.com", data.getString("email"));
            assertEquals("Order", data.getString("topic"));
            // The address object carries the geocoder's fields and an empty address2, with the
            // country name Germany turned into the code "de".
            assertEquals("{\"address\":\"Rue de Rivoli\",\"address2\":\"\",\"city\":\"Paris\",\"state\":\"IDF\",\"zipCode\":\"75001\",\"country\":\"de\"}", data.getJSONObject("address").toString());
        }
    }

    /**
     * Returns null while forms has no array for "30", which is what the idle condition polls for.
     * A JSON error, such as a state without forms, is rethrown as IllegalStateException so callers
     * need not handle a checked exception.
     */
    private static JSONArray stored(Backend backend) {
        try {
            return backend.state().getJSONObject("forms").optJSONArray("30");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
