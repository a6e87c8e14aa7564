/*
 * Checks the payment confirmation screen without a backend replacement. confirm starts it from a
 * fresh root activity with section "20", order "1042" and a customer email, then builds the
 * activity from the intent that start recorded. The status passed in decides the body text: a
 * success names the email, and an offline payment asks the buyer to pay with the sent ticket.
 */
package com.nexolife.nancyamancio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse.PaymentStatus;
import com.obvizo.v2.core.roots.activities.RootActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentSuccessTest {

    private static CommercePaymentSuccessActivity confirm(PaymentStatus status) {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // Under Robolectric, startActivity only records an intent, so the next started intent is
        // turned into the real activity below.
        CommercePaymentSuccessActivity.startActivity(root, "20", new GBPaymentResponse("1042", "ann@example.com", status));
        return Robolectric.buildActivity(CommercePaymentSuccessActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /**
     * The view with the given id must be a TextView. A missing id gives a NullPointerException and
     * another view type gives a ClassCastException.
     */
    private static String text(CommercePaymentSuccessActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmationShowsTheOrderAndHomeReturnsToTheRoot() {
        CommercePaymentSuccessActivity confirmation = confirm(PaymentStatus.SUCCESS);
        assertEquals("Your order 1042 is confirmed.", text(confirmation, R.id.view_tv_subtitle));
        assertEquals("A confirmation was sent to ann@example.com.", text(confirmation, R.id.view_tv_text));
        // Home starts the root with FLAG_ACTIVITY_CLEAR_TOP and finishes the confirmation.
        confirmation.findViewById(R.id.view_btn_home).performClick();
        Intent root = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), root.getComponent().getClassName());
        assertTrue((root.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(confirmation.isFinishing());
    }

    @Test
    public void offlinePaymentShowsTheTicketText() {
        assertEquals("Your order is reserved. Pay with the ticket sent to ann@example.com to complete it.",
                text(confirm(PaymentStatus.OFFLINEPAYMENT), R.id.view_tv_text));
    }
}
