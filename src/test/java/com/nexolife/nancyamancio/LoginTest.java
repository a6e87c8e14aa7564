/*
 * Covers logging in and signing up from the checkout against the backend replacement. logIn is
 * shared with the orders test. It taps the given login button and builds the activity that tap
 * started. It then types a fixed customer email and the given password, and waits until the screen
 * either closes or shows the wrong-credentials message. The checkout tests first change the seeded
 * shop through setState, open the checkout with CheckoutTest helpers, and read the resulting order
 * and customers back from the backend state.
 */
package com.nexolife.nancyamancio;

import static com.nexolife.nancyamancio.CheckoutTest.order;
import static com.nexolife.nancyamancio.CheckoutTest.settle;
import static com.nexolife.nancyamancio.CheckoutTest.shows;
import static com.nexolife.nancyamancio.CheckoutTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Opens the login screen the account block's button starts and logs in with the password. */
    static LoginOrSignupV2Activity logIn(View loginButton, String password) throws Exception {
        // The click only records a started intent, so the login activity is built by hand from the
        // next started intent.
        loginButton.performClick();
        LoginOrSignupV2Activity login = Robolectric.buildActivity(LoginOrSignupV2Activity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        View page = login.getWindow().getDecorView();
        type(page, R.id.view_et_login, "eve@example.com");
        type(page, R.id.view_et_password, password);
        login.findViewById(R.id.view_btn_login).performClick();
        // Either outcome ends the wait, so callers tell success from refusal by isFinishing.
        Backend.idleUntil(() -> login.isFinishing() || shows(page, "Wrong email or password."));
        return login;
    }

    @Test
    public void loginFromCheckoutShowsTheCustomersAddressCardWhoseModifyOpensItsFormAndATypedCompanyReachesTheOrder() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            // Passes the seeded shop, with company_visibility set to MANDATORY, to setState. This
            // makes the checkout show the mandatory company field used later.
            backend.setState("{\"shop\": " + backend.state().getJSONObject("shop").put("company_visibility", "MANDATORY") + "}");
            CommerceCheckoutActivity checkout = CheckoutTest.goToCheckout();
            // The guest form sends its country a second after it chose it, before the user taps.
            settle(() -> order(backend).has("billingAddress") && !order(backend).isNull("billingAddress"));
            // A wrong password keeps the login screen open with the message on the password field.
            // The second attempt from the same checkout button succeeds and closes it.
            LoginOrSignupV2Activity refused = logIn(checkout.findViewById(R.id.view_btn_login), "wrong");
            assertFalse(refused.isFinishing());
            assertTrue(shows(refused.findViewById(R.id.view_et_password), "Wrong email or password."));

            assertTrue(logIn(checkout.findViewById(R.id.view_btn_login), "secret123").isFinishing());
            // After login the customer's address card appears. Its text gives name, street, zip
            // with city, and state with country on separate lines.
            Backend.idleUntil(() -> checkout.findViewById(R.id.view_shipping_address_container) != null);
            assertEquals("Eve Stone\n12 Rose St\n10001 New York\nNew York, United States",
                    ((TextView) checkout.findViewById(R.id.view_shipping_address_container).findViewById(R.id.view_tv_infos)).getText().toString());

            GBProfileBasicField company = checkout.findViewById(R.id.view_tv_company_mandatory_field);
            // Focus is requested before typing. settle then waits until the order in the backend
            // carries the company.
            company.getEditText().requestFocus();
            company.getEditText().setText("Acme");
            settle(() -> "Acme".equals(order(backend).optString("company")));
            assertEquals("Acme", order(backend).getString("company"));

            // Modify opens the address form prefilled with the card's street.
            checkout.findViewById(R.id.view_shipping_address_container).findViewById(R.id.view_btn_modify).performClick();
            assertEquals("12 Rose St", ((GBProfileBasicField) checkout.findViewById(R.id.view_tv_address_field)).getFieldData());
        }
    }

    @Test
    public void withoutGuestOrdersAShortPasswordIsRefusedAndAGoodOneCreatesTheAccount() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            // With guest_order_enabled false the checkout asks for an account. A five-character
            // password is refused with the minimum-length message, and an eight-character one
            // creates the customer.
            backend.setState("{\"shop\": " + backend.state().getJSONObject("shop").put("guest_order_enabled", false) + "}");
            CommerceCheckoutActivity checkout = CheckoutTest.goToCheckout();
            View account = checkout.getWindow().getDecorView();
            type(account, R.id.view_et_login, "new@example.com");
            type(account, R.id.view_et_password, "abcde");
            // The condition is already true, so this call only lets settle's own waiting run
            // before the proceed button reads the typed password.
            settle(() -> true);
            checkout.findViewById(R.id.view_order_proceed_button).performClick();
            assertTrue(shows(checkout.findViewById(R.id.view_et_password), "Your password needs at least 8 characters."));

            type(account, R.id.view_et_password, "abcdefgh");
            settle(() -> true);
            checkout.findViewById(R.id.view_order_proceed_button).performClick();
            Backend.idleUntil(() -> checkout.findViewById(R.id.view_shipping_address_container) != null);
            // The new account is found by searching the serialised customers array for the quoted
            // email.
            assertTrue(backend.state().getJSONArray("customers").toString().contains("\"new@example.com\""));
        }
    }
}
