/*
 * Pays a guest order with each kind of payment row the seeded shop offers and checks the order the
 * backend replacement records. readyToPay builds the common starting point, and paymentRows finds
 * the radio rows through the recursive find. The sandbox pays in place. Mercado Pago goes through
 * its external page, whose back URL starts a loading callback activity. PayPal goes through an
 * approval page whose result is fed back to the checkout. Each test ends when the checkout
 * finishes and starts the success activity.
 */
package com.nexolife.nancyamancio;

import static com.nexolife.nancyamancio.CheckoutTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutPaymentContainer;
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentExternalAuthorizationActivity;
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentLoadingCallbackActivity;
import com.obvizo.v2.payment.paypal.core.activities.PaypalPaymentApprovalActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /** The checkout of a guest who filled the billing form and accepted the terms, once the payment rows show. */
    static CommerceCheckoutActivity readyToPay(Backend backend) throws Exception {
        CommerceCheckoutActivity checkout = CheckoutTest.goToCheckout();
        // The payment rows appear only after the billing form is filled and the terms are
        // accepted. The wait ends once the container holds at least one row.
        CheckoutTest.fillBillingForm(checkout, backend);
        ((CheckBox) checkout.findViewById(R.id.view_accept_order_terms).findViewById(R.id.view_checkbox)).setChecked(true);
        Backend.idleUntil(() -> paymentRows(checkout).getChildCount() > 0);
        return checkout;
    }

    static ViewGroup paymentRows(CommerceCheckoutActivity checkout) {
        return find(checkout.getWindow().getDecorView(), CommerceCheckoutPaymentContainer.class).findViewById(R.id.view_rd_btn_container);
    }

    /**
     * Depth-first search that returns the root when it matches, otherwise the first match among
     * the children in order, or null. The loop condition also stops at leaf views that are not
     * ViewGroups.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void guestPaysWithTheSandboxAndTheOfflineChoiceReadsValidate() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            CommerceCheckoutActivity checkout = readyToPay(backend);
            ViewGroup rows = paymentRows(checkout);
            // The seed yields five rows. Index 0 pays with the sandbox, 1 is the offline choice
            // that relabels the proceed button, 2 is Mercado Pago and 3 is PayPal.
            assertEquals(5, rows.getChildCount());
            rows.getChildAt(1).performClick();
            assertTrue(shows(checkout.findViewById(R.id.view_order_proceed_button), "Validate the order"));

            rows.getChildAt(0).performClick();
            checkout.findViewById(R.id.view_order_proceed_button).performClick();
            // A sandbox payment finishes the checkout, starts the success screen, marks the first
            // order SUCCESS with service "sandbox" and empties the bag.
            Backend.idleUntil(checkout::isFinishing);
            assertEquals(CommercePaymentSuccessActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
            JSONObject paid = backend.state().getJSONArray("orders").getJSONObject(0);
            assertEquals("SUCCESS", paid.getString("status"));
            assertEquals("sandbox", paid.getString("service"));
            assertEquals(0, backend.state().getJSONArray("bag").length());
        }
    }

    /**
     * Pops the next started intent, so each call consumes one intent and the following call
     * returns the next.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void mercadoPagoPageSendsTheBuyerBackAndTheApprovedPaymentIsConfirmed() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            CommerceCheckoutActivity checkout = readyToPay(backend);
            paymentRows(checkout).getChildAt(2).performClick();
            checkout.findViewById(R.id.view_order_proceed_button).performClick();
            // Peeking rather than popping leaves the intent in place for nextStarted to take.
            Backend.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent authorization = nextStarted();
            // The preference created for this order is the first key under preferences, and the
            // authorization URL must carry it as pref_id.
            String preference = backend.state().getJSONObject("preferences").keys().next();
            assertEquals("https://www.mercadopago.com/checkout/v1/redirect?pref_id=" + preference,
                    authorization.getStringExtra(MercadoPagoPaymentExternalAuthorizationActivity.Companion.getEXTRA_URL()));

            ActivityController<MercadoPagoPaymentExternalAuthorizationActivity> pageController = Robolectric.buildActivity(MercadoPagoPaymentExternalAuthorizationActivity.class, authorization).setup();
            MercadoPagoPaymentExternalAuthorizationActivity page = pageController.get();
            WebView web = page.findViewById(R.id.view_payment_webview);
            // A redirect starts the page twice before the loading screen is up: it shows once, and goes once the page has loaded.
            String pageUrl = authorization.getStringExtra(MercadoPagoPaymentExternalAuthorizationActivity.Companion.getEXTRA_URL());
            shadowOf(web).getWebViewClient().onPageStarted(web, pageUrl, null);
            shadowOf(web).getWebViewClient().onPageStarted(web, pageUrl, null);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(web).getWebViewClient().onPageFinished(web, pageUrl);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(page.getSupportFragmentManager().findFragmentByTag(MercadoPagoPaymentExternalAuthorizationActivity.Companion.getTAG()));
            // The page recreated by the system while loading shows no loading screen it could never close.
            shadowOf(web).getWebViewClient().onPageStarted(web, pageUrl, null);
            shadowOf(Looper.getMainLooper()).idle();
            // recreate destroys and rebuilds the activity while a page start is pending. The new
            // instance is checked for the loading fragment, and its WebView is looked up again
            // because the old one belonged to the destroyed instance.
            page = pageController.recreate().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(page.getSupportFragmentManager().findFragmentByTag(MercadoPagoPaymentExternalAuthorizationActivity.Companion.getTAG()));
            web = page.findViewById(R.id.view_payment_webview);
            String backUrl = backend.state().getJSONObject("preferences").getJSONObject(preference).getString("back_url");
            // Sending the web view to the preference's back URL, with status approved, collection
            // 77 and reference o1, makes the page start the loading callback activity.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, backUrl + "&external_reference=o1&collection_id=77"
                    + "&collection_status=approved&payment_type=credit_card&preference_id=" + preference);
            Intent callback = nextStarted();
            assertEquals(MercadoPagoPaymentLoadingCallbackActivity.class.getName(), callback.getComponent().getClassName());
            // The callback activity is built by hand from the recorded intent. After it runs, the
            // order records collection_id "77".
            Robolectric.buildActivity(MercadoPagoPaymentLoadingCallbackActivity.class, callback).setup();
            Backend.idleUntil(checkout::isFinishing);
            assertEquals(CommercePaymentSuccessActivity.class.getName(), nextStarted().getComponent().getClassName());
            JSONObject paid = backend.state().getJSONArray("orders").getJSONObject(0);
            assertEquals("SUCCESS", paid.getString("status"));
            assertEquals("77", paid.getString("collection_id"));
        }
    }

    @Test
    public void payPalApprovalReturnsToTheCheckoutWhichExecutesThePayment() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            CommerceCheckoutActivity checkout = readyToPay(backend);
            paymentRows(checkout).getChildAt(3).performClick();
            checkout.findViewById(R.id.view_order_proceed_button).performClick();
            // The PayPal approval page is started for a result, so the wait peeks the checkout's
            // for-result queue.
            Backend.idleUntil(() -> shadowOf(checkout).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult approval = shadowOf(checkout).getNextStartedActivityForResult();
            String paymentId = backend.state().getJSONObject("paypalPayments").keys().next();
            String returnUrl = backend.state().getJSONObject("paypalPayments").getJSONObject(paymentId).getString("return_url");
            // The return URL names order o1 and section 20, and the approval page's web view is
            // later sent to it.
            assertTrue(returnUrl.endsWith("?orderId=o1&sectionId=20"));

            PaypalPaymentApprovalActivity page = Robolectric.buildActivity(PaypalPaymentApprovalActivity.class, approval.intent).setup().get();
            WebView web = find(page.getWindow().getDecorView(), WebView.class);
            // Loading the return URL with a paymentId and PayerID makes the approval page finish.
            // Its result code and intent are then handed to the checkout by hand through
            // receiveResult.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, returnUrl + "&paymentId=" + paymentId + "&PayerID=U7");
            assertTrue(page.isFinishing());
            shadowOf(checkout).receiveResult(approval.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            Backend.idleUntil(checkout::isFinishing);
            assertEquals(CommercePaymentSuccessActivity.class.getName(), nextStarted().getComponent().getClassName());
            // Executing the payment stores the PayerID "U7" and the PayPal payment id on the first
            // order.
            JSONObject paid = backend.state().getJSONArray("orders").getJSONObject(0);
            assertEquals("U7", paid.getString("payer_id"));
            assertEquals(paymentId, paid.getString("payment_id"));
        }
    }
}
