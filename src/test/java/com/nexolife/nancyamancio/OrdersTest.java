/*
 * Opens section "50" from the root, logs in through LoginTest.logIn with the seeded customer's
 * password, and checks that the order details show the note "Ring twice". The whole window is
 * polled for the note first because the orders load after login. Only then is the note's own text
 * view checked.
 */
package com.nexolife.nancyamancio;

import static com.nexolife.nancyamancio.CheckoutTest.shows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity;
import com.obvizo.v2.core.roots.activities.RootActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Test
    public void afterLoginTheOrdersSectionShowsTheNoteUnderItsOrder() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class).putExtra(AbsRootBrowsingActivity.EXTRA_SECTION_ID, "50");
            RootActivity root = Robolectric.buildActivity(RootActivity.class, intent).setup().get();
            LoginTest.logIn(root.findViewById(R.id.view_btn_login), "secret123");
            View page = root.getWindow().getDecorView();
            Backend.idleUntil(() -> shows(page, "Ring twice"));
            assertTrue(shows(root.findViewById(R.id.order_details_customer_note_text), "Ring twice"));
        }
    }
}
