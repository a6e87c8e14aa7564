/*
 * Robolectric tests of the credit-card payment row on the checkout screen, each run against a
 * Backend loaded from the seed file. A test reaches a ready-to-pay checkout through PayTest, or
 * logs in the seed's customer. It then types or scans card details and presses proceed or the
 * one-click button. Finally it idles the main looper and reads the orders the backend recorded.
 * The card service's tokenizer is static, process-wide state: cardServiceMakesTokens installs one
 * that returns tokens, and the @After method puts back one that returns null, so a test must
 * install the token maker right before the click that should pay.
 */
package com.nexolife.nancyamancio;

import static com.nexolife.nancyamancio.CheckoutTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.obvizo.v2.commerce.core.checkout.activities.CardScannerActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPaymentCreditCardView;
import com.obvizo.v2.commerce.core.common.views.GBCardInputView;
import com.obvizo.v2.commerce.module.payment.stripe.GBStripeCardService;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

    /** The card service stand-in refuses every card; these tests alone let it make tokens. */
    private static void cardServiceMakesTokens() {
        // The token is "tok_" plus the card number from index 12 on, so "4242424242424242" gives
        // "tok_4242"; a null card, as the saved-card path passes, gives "tok_saved". A number
        // shorter than 12 characters would make substring throw.
        GBStripeCardService.setTokenizer((card, source) -> card != null ? "tok_" + card.getNumber().substring(12) : "tok_saved");
    }

    /**
     * Runs after every test, so a tokenizer installed by one test never carries over into the next
     * test in the same JVM.
     */
    @After
    public void cardServiceRefuses() {
        GBStripeCardService.setTokenizer((card, source) -> null);
    }

    private static CommerceCheckoutPaymentCreditCardView cardRow(CommerceCheckoutActivity checkout) {
        // Can return null, which is why customersCheckout checks for null before reading the row.
        return PayTest.find(PayTest.paymentRows(checkout), CommerceCheckoutPaymentCreditCardView.class);
    }

    private static JSONObject paidOrder(Backend backend, CommerceCheckoutActivity checkout) throws Exception {
        // The checkout finishing marks a completed payment; the next activity the application
        // started must then be the success screen. Only index 0 is read, because each test that
        // calls this first asserts that no order exists.
        Backend.idleUntil(checkout::isFinishing);
        assertEquals(CommercePaymentSuccessActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        return backend.state().getJSONArray("orders").getJSONObject(0);
    }

    @Test
    public void anIncompleteOrInvalidCardIsNotPaidTheCardServiceRefusesTheValidOneAndItsTokenIsCharged() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            CommerceCheckoutActivity checkout = PayTest.readyToPay(backend);
            CommerceCheckoutPaymentCreditCardView card = cardRow(checkout);
            // Selecting the row expands its extra container, which holds the card input. Its
            // children are used by index: 0 number, 1 name, 2 expiry, 3 CVC and 4 the scan button.
            card.performClick();
            assertEquals(View.VISIBLE, card.findViewById(R.id.view_extra_container).getVisibility());
            GBCardInputView input = card.getInputCard();
            ((EditText) input.getChildAt(0)).setText("4242424242424241");
            View proceed = checkout.findViewById(R.id.view_order_proceed_button);
            proceed.performClick();
            // The condition never holds, so this simply drains queued work for idleUntil's whole
            // wait.
            Backend.idleUntil(() -> false);
            assertEquals(0, backend.state().getJSONArray("orders").length());

            ((EditText) input.getChildAt(1)).setText("Ann Lee");
            ((EditText) input.getChildAt(2)).setText("12/30");
            ((EditText) input.getChildAt(3)).setText("123");
            proceed.performClick();
            Backend.idleUntil(() -> false);
            // With every field filled but the number still wrong, no failure message appears, so
            // the attempt never reached the card service.
            assertFalse(shows(checkout.getWindow().getDecorView(), "The payment failed."));

            ((EditText) input.getChildAt(0)).setText("4242424242424242");
            proceed.performClick();
            // Now the number is valid, but the tokenizer still returns null, so the payment fails
            // and no order is stored.
            Backend.idleUntil(() -> shows(checkout.getWindow().getDecorView(), "The payment failed."));
            assertTrue(shows(checkout.getWindow().getDecorView(), "The payment failed."));
            assertEquals(0, backend.state().getJSONArray("orders").length());

            // Installed just before this click so that only this attempt gets a token.
            cardServiceMakesTokens();
            proceed.performClick();
            JSONObject paid = paidOrder(backend, checkout);
            assertEquals("stripe", paid.getString("service"));
            assertEquals("tok_4242", paid.getString("token"));
        }
    }

    @Test
    public void aScannedCardFillsTheCardFields() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            CommerceCheckoutActivity checkout = PayTest.readyToPay(backend);
            CommerceCheckoutPaymentCreditCardView card = cardRow(checkout);
            card.performClick();
            GBCardInputView input = card.getInputCard();
            input.getChildAt(4).performClick();
            ShadowActivity.IntentForResult scan = shadowOf(checkout).getNextStartedActivityForResult();
            assertEquals(CardScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
            // Month 7 and year 2031 must come back as "07/31": a zero-padded month and a two-digit
            // year.
            shadowOf(checkout).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(CardScannerActivity.EXTRA_NUMBER, "4000056655665556")
                    .putExtra(CardScannerActivity.EXTRA_NAME, "Ann Lee").putExtra(CardScannerActivity.EXTRA_EXP_MONTH, 7)
                    .putExtra(CardScannerActivity.EXTRA_EXP_YEAR, 2031).putExtra(CardScannerActivity.EXTRA_CVC, "321"));
            // The CVC is the field the loop below checks last, so the test waits until it is
            // filled.
            Backend.idleUntil(() -> "321".equals(((EditText) input.getChildAt(3)).getText().toString()));
            String[] typed = {"4000056655665556", "Ann Lee", "07/31", "321"};
            for (int i = 0; i < typed.length; i++) assertEquals(typed[i], ((EditText) input.getChildAt(i)).getText().toString());
        }
    }

    /** The checkout of the seed's customer, logged in from the account block, once the payment rows show. */
    private static CommerceCheckoutActivity customersCheckout() throws Exception {
        CommerceCheckoutActivity checkout = CheckoutTest.goToCheckout();
        // Waits for the card row to show the saved card's summary, which only appears once the
        // login has loaded the customer's card.
        LoginTest.logIn(checkout.findViewById(R.id.view_btn_login), "secret123");
        Backend.idleUntil(() -> cardRow(checkout) != null && shows(cardRow(checkout), "Credit card •••• 4242"));
        return checkout;
    }

    @Test
    public void theSavedCardShowsItsSummaryAndPaysInOneClick() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            CommerceCheckoutActivity checkout = customersCheckout();
            assertTrue(shows(cardRow(checkout), "Credit card •••• 4242"));
            View oneClick = checkout.findViewById(R.id.view_btn_oneclick_pay);
            assertTrue(oneClick.getVisibility() == View.VISIBLE && oneClick.isEnabled());

            cardServiceMakesTokens();
            oneClick.performClick();
            // The one-click path pays with the saved card, which reaches the tokenizer as a null
            // card and yields "tok_saved".
            assertEquals("tok_saved", paidOrder(backend, checkout).getString("token"));
        }
    }

    @Test
    public void modifyGivesTheSavedCardsPlaceToTheCardFields() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            CommerceCheckoutActivity checkout = customersCheckout();
            CommerceCheckoutPaymentCreditCardView card = cardRow(checkout);
            // Modify and then selecting the row swaps the saved card for the input fields and
            // hides the one-click button.
            card.getModifyButton().performClick();
            card.performClick();
            assertEquals(View.VISIBLE, card.findViewById(R.id.view_extra_container).getVisibility());
            assertEquals(View.GONE, checkout.findViewById(R.id.view_btn_oneclick_pay).getVisibility());
        }
    }
}
