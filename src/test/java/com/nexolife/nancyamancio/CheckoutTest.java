/*
 * Robolectric tests of the standard checkout page, plus static helpers that the other test classes
 * import. goToCheckout walks from the first collection's list through a quick buy and the bag
 * reminder to a fully set-up CommerceCheckoutActivity. type fills profile fields, settle lets the
 * forms' one-second wait pass and polls, shows finds visible text, and order reads the backend's
 * current order. Tests that change the shop, the order or the shipping methods call
 * backend.setState before goToCheckout, so the page loads with the changed data.
 */
package com.nexolife.nancyamancio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import com.obvizo.v2.commerce.core.catalog.list.activities.CatalogProductListActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel;
import com.obvizo.v2.commerce.core.common.bagreminder.fragments.BagReminderFragment;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /** Launcher, first collection, quick buy of the product without options, the reminder's checkout button, then the checkout. */
    static CommerceCheckoutActivity goToCheckout() throws Exception {
        CatalogProductListActivity list = QuickBuyTest.openFirstCollectionList().get();
        ((RecyclerView) list.findViewById(R.id.view_list)).getChildAt(0).findViewById(R.id.quick_buy_button).performClick();
        // Waits until the reminder is attached, has its view, and lists exactly the one added
        // line.
        Backend.idleUntil(() -> reminderLines(list) != null && reminderLines(list).getChildCount() == 1);
        ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag(BagReminderFragment.Companion.getTAG()))
                .requireView().findViewById(R.id.view_checkout_button).performClick();
        // Robolectric only records the started intent, so the checkout is built from it here;
        // setup() drives the activity through create, start and resume.
        CommerceCheckoutActivity checkout = Robolectric.buildActivity(CommerceCheckoutActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The visible state dropdown is the sign that the address form has loaded.
        Backend.idleUntil(() -> checkout.findViewById(R.id.view_dropdown_state_field) != null
                && checkout.findViewById(R.id.view_dropdown_state_field).getVisibility() == View.VISIBLE);
        return checkout;
    }

    private static RecyclerView reminderLines(CatalogProductListActivity list) {
        DialogFragment reminder = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag(BagReminderFragment.Companion.getTAG());
        // Returns null until the dialog is added and its view exists, so goToCheckout's idle
        // condition can poll without a NullPointerException.
        return reminder == null || reminder.getView() == null ? null : reminder.requireView().findViewById(R.id.view_recycler_view);
    }

    /**
     * The id must name a GBProfileBasicField, or the cast throws; the text goes into its inner
     * EditText.
     */
    static void type(View form, int fieldId, String text) {
        ((GBProfileBasicField) form.findViewById(fieldId)).getEditText().setText(text);
    }

    /** Lets the forms' one-second wait pass, then idles until the condition holds. */
    static void settle(Backend.Check condition) throws Exception {
        // Advancing the main looper's clock by one second runs the delayed tasks that the forms
        // schedule.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An exception, such as a JSON key that is not there yet, counts as false, so polling goes
        // on instead of failing.
        Backend.idleUntil(() -> { try { return condition.holds(); } catch (Exception e) { return false; } });
    }

    /** True when a shown text view under the root reads the text. */
    static boolean shows(View root, String text) {
        // A hidden view fails here before its own text or children are checked, so text inside a
        // hidden subtree never matches.
        if (root.getVisibility() != View.VISIBLE) return false;
        // The whole text must equal the string exactly; a view reading "Total €44.90" would not
        // match "€44.90".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Types a Los Angeles address into the guest's billing form and waits until the order has it. */
    static View fillBillingForm(CommerceCheckoutActivity checkout, Backend backend) throws Exception {
        View billing = checkout.findViewById(R.id.view_userform_billing);
        type(billing, R.id.view_tv_firstname_field, "Ann");
        type(billing, R.id.view_tv_lastname_field, "Lee");
        type(billing, R.id.view_tv_email_field, "ann@example.com");
        type(billing, R.id.view_tv_address_field, "1 Main St");
        type(billing, R.id.view_tv_city_field, "Los Angeles");
        type(billing, R.id.view_tv_zipcode_field, "90001");
        // No state is typed into the form; the wait ends only when the order's billing state reads
        // "CA", which the test name credits to the zip code.
        settle(() -> "CA".equals(order(backend).getJSONObject("billingAddress").optString("state")));
        return billing;
    }

    static JSONObject order(Backend backend) throws Exception {
        // "order" is the order being built; paid orders are stored separately in the "orders"
        // array.
        return backend.state().getJSONObject("order");
    }

    @Test
    public void guestBillingAddressWithItsZipsStateReachesTheOrderAndABadEmailShowsItsError() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            CommerceCheckoutActivity checkout = goToCheckout();
            View billing = fillBillingForm(checkout, backend);
            JSONObject address = order(backend).getJSONObject("billingAddress");
            assertEquals("Lee", address.getString("lastName"));
            assertEquals("ann@example.com", address.getString("email"));
            assertEquals("US", address.getString("country"));
            assertEquals("CA", address.getString("state"));
            // The zip code shows up in the shipping address too, though only the billing form was
            // filled.
            assertEquals("90001", order(backend).getJSONObject("shippingAddress").getString("zipcode"));

            type(billing, R.id.view_tv_email_field, "ann@");
            // The view model is kept under the key "20"; setting the display-errors flag shows the
            // form errors without pressing proceed.
            ViewModelProviders.of(checkout).get("20", CommerceCheckoutViewModel.class).getMDisplayFormErrors().setValue(true);
            assertTrue(shows(billing.findViewById(R.id.view_tv_email_field), "Please enter a valid email."));
        }
    }

    @Test
    public void typedNoteReachesTheOrderBeforeThePaymentCanStart() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            CommerceCheckoutActivity checkout = PayTest.readyToPay(backend);
            PayTest.paymentRows(checkout).getChildAt(0).performClick();
            type(checkout.getWindow().getDecorView(), R.id.view_tv_customer_note_field, "Ring twice");
            checkout.findViewById(R.id.view_order_proceed_button).performClick();
            // Proceed was pressed before the note's one-second wait had passed, and loading stays
            // false, so no payment has started yet.
            assertEquals(Boolean.FALSE, ViewModelProviders.of(checkout).get("20", CommerceCheckoutViewModel.class).getMIsLoading().getValue());
            settle(() -> "Ring twice".equals(order(backend).optString("customerNote")));
            // A second press, once the note is saved, goes through and finishes the checkout.
            checkout.findViewById(R.id.view_order_proceed_button).performClick();
            Backend.idleUntil(checkout::isFinishing);
            assertEquals("Ring twice", backend.state().getJSONArray("orders").getJSONObject(0).getString("customerNote"));
        }
    }

    @Test
    public void mandatoryNoteLeftEmptyIsRequired() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            // state().getJSONObject("shop").put changes the shop object and returns it, and
            // setState writes it back with the note set to MANDATORY before the page loads.
            backend.setState("{\"shop\": " + backend.state().getJSONObject("shop").put("customer_note_visibility", "MANDATORY") + "}");
            CommerceCheckoutActivity checkout = goToCheckout();
            ViewModelProviders.of(checkout).get("20", CommerceCheckoutViewModel.class).getMDisplayFormErrors().setValue(true);
            assertTrue(shows(checkout.findViewById(R.id.view_tv_customer_note_field), "This field is required."));
        }
    }

    @Test
    public void unknownPromoCodeIsRefusedUnderTheFieldAndTenTakesTenOffTheTotal() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            CommerceCheckoutActivity checkout = goToCheckout();
            View page = checkout.getWindow().getDecorView();
            assertTrue(shows(page, "Red dress"));
            // The toggle shows the promo code input and its apply button.
            checkout.findViewById(R.id.view_toggle_container).findViewById(R.id.view_toggle_switch).performClick();
            ((GBMatEditText) checkout.findViewById(R.id.view_edt_entercode_input)).getEditText().setText("NOPE");
            checkout.findViewById(R.id.view_btn_apply_coupon).performClick();
            Backend.idleUntil(() -> shows(checkout.findViewById(R.id.view_tv_code_error), "This code is not valid."));
            assertTrue(shows(checkout.findViewById(R.id.view_tv_code_error), "This code is not valid."));

            ((GBMatEditText) checkout.findViewById(R.id.view_edt_entercode_input)).getEditText().setText("TEN");
            checkout.findViewById(R.id.view_btn_apply_coupon).performClick();
            // "TEN" is accepted; the total of €44.90 with ten off means it was €54.90 before the
            // code.
            Backend.idleUntil(() -> shows(page, "-€10.00"));
            assertTrue(shows(checkout.findViewById(R.id.view_order_promotion_container), "-€10.00"));
            assertTrue(shows(checkout.findViewById(R.id.view_order_total_container), "€44.90"));
        }
    }

    /** Seeds the order with a Los Angeles address for billing and shipping. */
    static void seedAddress(Backend backend) throws Exception {
        // The same object is used for both addresses, so billing and shipping are identical.
        JSONObject address = new JSONObject().put("firstName", "Ann").put("lastName", "Lee").put("email", "ann@example.com")
                .put("street", "1 Main St").put("zipcode", "90001").put("city", "Los Angeles").put("country", "US").put("state", "CA");
        backend.setState("{\"order\": " + order(backend).put("billingAddress", address).put("shippingAddress", address) + "}");
    }

    @Test
    public void addressOffersTwoMethodsAndTheSecondWithoutSlotsChangesTheShippingAndWarns() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            seedAddress(backend);
            JSONArray methods = backend.state().getJSONArray("shippingMethods");
            // Emptying the second method's slots makes picking it show the no-slot warning.
            methods.getJSONObject(1).put("slots", new JSONArray());
            backend.setState("{\"shippingMethods\": " + methods + "}");
            CommerceCheckoutActivity checkout = goToCheckout();
            ViewGroup rows = checkout.findViewById(R.id.view_rd_btn_container);
            assertEquals(2, rows.getChildCount());
            // The first method is selected at first and costs €5.00; the second one, "courier",
            // costs €9.00.
            assertTrue(shows(checkout.findViewById(R.id.view_order_shipping_container), "€5.00"));

            rows.getChildAt(1).performClick();
            String warning = "No delivery slot is available for this shipping method.";
            Backend.idleUntil(() -> shows(checkout.getWindow().getDecorView(), warning));
            assertEquals("courier", order(backend).getString("shippingMethodId"));
            assertTrue(shows(checkout.findViewById(R.id.view_order_shipping_container), "€9.00"));
            assertTrue(shows(checkout.getWindow().getDecorView(), warning));
        }
    }

    @Test
    public void methodWithSlotsTakesItsFirstAvailableSlotAndShowsItsDays() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            seedAddress(backend);
            CommerceCheckoutActivity checkout = goToCheckout();
            ((ViewGroup) checkout.findViewById(R.id.view_rd_btn_container)).getChildAt(1).performClick();
            // deliverySlot is absent until the choice is saved, so the condition catches the
            // lookup's exception and keeps polling.
            Backend.idleUntil(() -> { try { return order(backend).has("deliverySlot"); } catch (Exception e) { return false; } });
            JSONObject slot = order(backend).getJSONObject("deliverySlot");
            // The seed's first available slot is expected on tomorrow's date at 09:00, and the day
            // dropdown shows it as "Tomorrow".
            assertEquals(java.time.LocalDate.now().plusDays(1).toString(), slot.getString("date"));
            assertEquals("09:00", slot.getString("startTime"));
            Backend.idleUntil(() -> shows(checkout.findViewById(R.id.view_dropdown_time_field), "09:00 - 12:00"));
            assertTrue(shows(checkout.findViewById(R.id.view_dropdown_day_field), "Tomorrow"));
            assertTrue(shows(checkout.findViewById(R.id.view_dropdown_time_field), "09:00 - 12:00"));
        }
    }
}
