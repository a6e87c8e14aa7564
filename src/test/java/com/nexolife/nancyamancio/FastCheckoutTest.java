/*
 * Robolectric tests of the one-page fast checkout, run against a Backend loaded from the seed.
 * fastCheckoutWithGuest turns on fast mode for section index 1, applies the settings, opens the
 * checkout through CheckoutTest.goToCheckout and types the guest's name and email. Tests then fill
 * fields, wait with settle until the backend's order holds the new values, and call
 * payWithTheSandbox, which proceeds and returns the recorded order. Shipping-method and order
 * changes go through backend.setState before fastCheckoutWithGuest, so the page loads with them.
 */
package com.nexolife.nancyamancio;

import static com.nexolife.nancyamancio.CheckoutTest.order;
import static com.nexolife.nancyamancio.CheckoutTest.settle;
import static com.nexolife.nancyamancio.CheckoutTest.shows;
import static com.nexolife.nancyamancio.CheckoutTest.type;
import static com.nexolife.nancyamancio.PayTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPaymentContainer;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPickupExtraView;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutShippingTypeView;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserFormContainer;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FastCheckoutTest {

    /** The bag section in fast mode, then the checkout with the guest's name and email typed. */
    static CommerceCheckoutActivity fastCheckoutWithGuest(Backend backend) throws Exception {
        // The flag is set and applied before the checkout opens, since the page reads its mode
        // when it is built.
        backend.settings.getJSONArray("sections").getJSONObject(1).put("checkout_fast", true);
        backend.apply();
        CommerceCheckoutActivity checkout = CheckoutTest.goToCheckout();
        View page = checkout.getWindow().getDecorView();
        // Typing on the whole page fills the first field with each id; in fast mode the name and
        // email fields sit on the same page.
        type(page, R.id.view_tv_firstname_field, "Ann");
        type(page, R.id.view_tv_lastname_field, "Lee");
        type(page, R.id.view_tv_email_field, "ann@example.com");
        return checkout;
    }

    /** Ticks the terms, picks the sandbox and pays; the success screen opens and the stub's paid order is returned. */
    static JSONObject payWithTheSandbox(CommerceCheckoutActivity checkout, Backend backend) throws Exception {
        ((CheckBox) checkout.findViewById(R.id.view_accept_order_terms).findViewById(R.id.view_checkbox)).setChecked(true);
        ((ViewGroup) find(checkout.getWindow().getDecorView(), CommerceFastCheckoutPaymentContainer.class).findViewById(R.id.view_rd_btn_container)).getChildAt(0).performClick();
        // With the terms ticked and the first payment row picked, proceeding should pay and close
        // the checkout.
        checkout.findViewById(R.id.view_order_proceed_button).performClick();
        Backend.idleUntil(checkout::isFinishing);
        assertEquals(CommercePaymentSuccessActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Index 0 is the only paid order, since each test pays at most once.
        return backend.state().getJSONArray("orders").getJSONObject(0);
    }

    @Test
    public void guestFillsTheOnePageAndPaysTheHomeDeliveryWithTheSandbox() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            CommerceCheckoutActivity checkout = fastCheckoutWithGuest(backend);
            type(checkout.getWindow().getDecorView(), R.id.view_tv_phonenumber_field, "5550101");
            View address = checkout.findViewById(R.id.view_userform_shipping);
            type(address, R.id.view_tv_company_field, "Acme");
            type(address, R.id.view_tv_address_field, "1 Main St");
            type(address, R.id.view_tv_city_field, "Los Angeles");
            type(address, R.id.view_tv_zipcode_field, "90001");
            // Waits until the typed address has given the order the "standard" method and the
            // phone is saved; paying earlier could miss them.
            settle(() -> "standard".equals(order(backend).optString("shippingMethodId")) && "5550101".equals(order(backend).optString("phone")));
            JSONObject paid = payWithTheSandbox(checkout, backend);
            assertEquals("SUCCESS", paid.getString("status"));
            assertEquals("ann@example.com", paid.getJSONObject("billingAddress").getString("email"));
            assertEquals("1 Main St", paid.getJSONObject("shippingAddress").getString("street"));
            // The company is stored on the order itself, not inside the shipping address.
            assertEquals("Acme", paid.getString("company"));
        }
    }

    @Test
    public void savedAddressInFranceKeepsItsCountryOnceTheCountriesArrive() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            JSONObject paris = new JSONObject().put("firstName", "Ann").put("lastName", "Lee").put("street", "1 Rue de Rivoli")
                    .put("zipcode", "75001").put("city", "Paris").put("country", "FR");
            backend.setState("{\"order\": " + order(backend).put("billingAddress", paris).put("shippingAddress", paris) + "}");
            CommerceCheckoutActivity checkout = fastCheckoutWithGuest(backend);
            GBProfileDropdown country = checkout.findViewById(R.id.view_userform_billing).findViewById(R.id.view_dropdown_country_field);
            // The dropdown can only show "France" once the country list has loaded and the saved
            // "FR" code maps to a name.
            Backend.idleUntil(() -> "France".equals(country.getFieldData()));
            assertEquals("France", country.getFieldData());
            // A condition that always holds only lets the one-second wait pass, so any pending
            // form save runs before the country codes are checked.
            settle(() -> true);
            assertEquals("FR", order(backend).getJSONObject("billingAddress").getString("country"));
            assertEquals("FR", order(backend).getJSONObject("shippingAddress").getString("country"));
        }
    }

    @Test
    public void emptyFirstNameIsRequiredAndNothingIsPaid() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            CommerceCheckoutActivity checkout = fastCheckoutWithGuest(backend);
            type(checkout.getWindow().getDecorView(), R.id.view_tv_firstname_field, "");
            ((CheckBox) checkout.findViewById(R.id.view_accept_order_terms).findViewById(R.id.view_checkbox)).setChecked(true);
            checkout.findViewById(R.id.view_order_proceed_button).performClick();
            // The condition never holds, so this drains queued work for idleUntil's whole wait
            // before the error and the empty orders array are checked.
            Backend.idleUntil(() -> false);
            assertTrue(shows(checkout.findViewById(R.id.view_tv_firstname_field), "Please enter your first name."));
            assertEquals(0, backend.state().getJSONArray("orders").length());
        }
    }

    @Test
    public void pickupShowsTheStoreAndItsVatNumberReachesTheOrderWithoutAnAddress() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            // Adds a free pickup method after the seed's methods, so the pickup choice is the last
            // type button.
            backend.setState("{\"shippingMethods\": " + backend.state().getJSONArray("shippingMethods")
                    .put(new JSONObject().put("id", "store").put("title", "Store pickup").put("type", "PICKUP").put("price", 0.0)) + "}");
            CommerceCheckoutActivity checkout = fastCheckoutWithGuest(backend);
            // Waits until the guest's email is saved before switching to pickup.
            settle(() -> "ann@example.com".equals(order(backend).getJSONObject("billingAddress").optString("email")));
            // The first child of the shipping-type view holds one button per kind of shipping.
            ViewGroup types = (ViewGroup) find(checkout.getWindow().getDecorView(), CommerceFastCheckoutShippingTypeView.class).getChildAt(0);
            types.getChildAt(types.getChildCount() - 1).performClick();
            Backend.idleUntil(() -> false);
            View panel = find(checkout.getWindow().getDecorView(), CommerceFastCheckoutPickupExtraView.class);
            assertEquals(View.VISIBLE, panel.getVisibility());
            // The panel shows the store's address on three lines: street, zip code with city, and
            // country.
            assertTrue(shows(panel, "5 Market St\n94105 San Francisco\nUnited States"));

            GBProfileBasicField vat = checkout.findViewById(R.id.view_tv_vat_number_mandatory_field);
            vat.getEditText().requestFocus();
            vat.getEditText().setText("FR123");
            // The VAT number typed into the mandatory field must reach the order before payment.
            settle(() -> "FR123".equals(order(backend).optString("vatNumber")));
            JSONObject paid = payWithTheSandbox(checkout, backend);
            assertEquals("store", paid.getString("shippingMethodId"));
            assertEquals("FR123", paid.getString("vatNumber"));
        }
    }

    @Test
    public void guestOfAShopWithBothKindsChoosesHomeDeliveryTypesTheAddressAndPays() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            // Two pickups and one transport method give just two kinds, store pickup and home
            // delivery.
            backend.setState("{\"shippingMethods\": " + new JSONArray()
                    .put(new JSONObject().put("id", "north").put("title", "North store").put("type", "PICKUP").put("price", 0.0))
                    .put(new JSONObject().put("id", "south").put("title", "South store").put("type", "PICKUP").put("price", 0.0))
                    .put(new JSONObject().put("id", "post").put("title", "Post").put("type", "TRANSPORT").put("price", 4.0)) + "}");
            CommerceCheckoutActivity checkout = fastCheckoutWithGuest(backend);
            ViewGroup types = (ViewGroup) find(checkout.getWindow().getDecorView(), CommerceFastCheckoutShippingTypeView.class).getChildAt(0);
            // Three methods collapse into two type buttons, pickup first and home delivery second.
            Backend.idleUntil(() -> types.getChildCount() == 2);
            assertTrue(shows(types.getChildAt(0), "Store pickup") && shows(types.getChildAt(1), "Home delivery"));
            View addressCell = find(checkout.getWindow().getDecorView(), CommerceFastCheckoutUserFormContainer.class);
            // The address cell stays hidden until home delivery is chosen.
            assertEquals(View.GONE, addressCell.getVisibility());

            types.getChildAt(1).performClick();
            // "post" is the only transport method, so choosing home delivery selects it.
            settle(() -> "post".equals(order(backend).optString("shippingMethodId")));
            assertEquals(View.VISIBLE, addressCell.getVisibility());
            View address = checkout.findViewById(R.id.view_userform_shipping);
            type(address, R.id.view_tv_address_field, "1 Main St");
            type(address, R.id.view_tv_city_field, "Los Angeles");
            type(address, R.id.view_tv_zipcode_field, "90001");
            settle(() -> "1 Main St".equals(order(backend).getJSONObject("shippingAddress").optString("street")));
            JSONObject paid = payWithTheSandbox(checkout, backend);
            assertEquals("post", paid.getString("shippingMethodId"));
            assertEquals("1 Main St", paid.getJSONObject("shippingAddress").getString("street"));
        }
    }

    @Test
    public void loggedInCustomersModifiedShippingCardReachesTheOrder() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            backend.settings.getJSONArray("sections").getJSONObject(1).put("checkout_fast", true);
            backend.apply();
            // The seed's customer logs in directly through the user manager, and the test waits
            // until that finishes; the callback is ignored.
            GBApiUserManager.instance().login("eve@example.com", "secret123", response -> {});
            Backend.idleUntil(() -> GBApiUserManager.instance().isLoggedIn());
            CommerceCheckoutActivity checkout = CheckoutTest.goToCheckout();
            Backend.idleUntil(() -> checkout.findViewById(R.id.view_shipping_address_container) != null);
            View card = checkout.findViewById(R.id.view_shipping_address_container);
            // For a logged-in customer the saved shipping address shows as a card and the billing
            // form is hidden.
            assertEquals(View.GONE, checkout.findViewById(R.id.view_billing_address).getVisibility());
            card.findViewById(R.id.view_btn_modify).performClick();
            // Modify hides the card and leaves the editable fields on the page, so the next line's
            // typing lands in the shipping address.
            assertEquals(View.GONE, card.getVisibility());
            type(checkout.getWindow().getDecorView(), R.id.view_tv_address_field, "5 Oak Ave");
            settle(() -> "5 Oak Ave".equals(order(backend).getJSONObject("shippingAddress").optString("street")));
            assertEquals("5 Oak Ave", order(backend).getJSONObject("shippingAddress").getString("street"));
        }
    }
}
