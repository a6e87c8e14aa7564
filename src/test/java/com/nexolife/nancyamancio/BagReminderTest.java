/*
 * Robolectric tests of the bag reminder that appears after a quick buy on the first collection's
 * product list. Each test starts the local server with stubs/seed.json. It then taps the quick-buy
 * button of the first listed product and waits until the reminder fragment shows one line. From
 * there, tests check the reminder's text, the screens its buttons and its line start, and its
 * reaction when the server's stock or bag changes.
 */
package com.nexolife.nancyamancio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.list.activities.CatalogProductListActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.common.bagreminder.fragments.BagReminderFragment;
import com.obvizo.v2.core.roots.activities.RootActivity;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BagReminderTest {

    /**
     * Kept in a field so that reminder() can find the fragment in this activity.
     */
    private ActivityController<CatalogProductListActivity> list;

    /** Adds the product without options from the first collection and waits for the reminder's line. */
    private BagReminderFragment addAndShowReminder() throws Exception {
        list = QuickBuyTest.openFirstCollectionList();
        ((RecyclerView) list.get().findViewById(R.id.view_list)).getChildAt(0).findViewById(R.id.quick_buy_button).performClick();
        // The add is answered on another thread, and reminder() stays null until the fragment is
        // attached, so the wait checks both conditions.
        Backend.idleUntil(() -> reminder() != null && lines(reminder()).getChildCount() == 1);
        return reminder();
    }

    private BagReminderFragment reminder() {
        return (BagReminderFragment) list.get().getSupportFragmentManager().findFragmentByTag(BagReminderFragment.Companion.getTAG());
    }

    private static RecyclerView lines(BagReminderFragment reminder) {
        return reminder.requireView().findViewById(R.id.view_recycler_view);
    }

    /**
     * Pops the oldest intent started through the application, or returns null when none is queued.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void reminderShowsTheLineAndSubtotalAndCheckoutStartsTheBagSectionsCheckout() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            BagReminderFragment reminder = addAndShowReminder();
            // "Red dress" and €49.90 are the seeded product's title and price; with one line, the
            // subtotal equals that price.
            assertEquals("Red dress", ((TextView) lines(reminder).getChildAt(0).findViewById(R.id.view_tv_title)).getText().toString());
            assertEquals("€49.90", ((TextView) reminder.requireView().findViewById(R.id.view_tv_subtotal_value)).getText().toString());
            reminder.requireView().findViewById(R.id.view_checkout_button).performClick();
            Intent checkout = nextStarted();
            assertEquals(CommerceCheckoutActivity.class.getName(), checkout.getComponent().getClassName());
            // "20" is the bag section's id, the same section that See bag opens in the next test.
            assertEquals("20", checkout.getStringExtra(CommerceCheckoutActivity.EXTRA_SECTION_ID));
            // Starting checkout also removes the reminder; that removal may be posted, so the test
            // waits for it.
            Backend.idleUntil(() -> !reminder.isAdded());
            assertFalse(reminder.isAdded());
        }
    }

    @Test
    public void seeBagOpensTheBagSectionWithTheBagsLines() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            addAndShowReminder().requireView().findViewById(R.id.view_see_button).performClick();
            // The started intent is built into a real RootActivity; setup() takes it through
            // create, start and resume.
            RootActivity bag = Robolectric.buildActivity(RootActivity.class, nextStarted()).setup().get();
            assertEquals("20", bag.getSectionId());
            assertEquals("Bag", bag.getNavbar().getTitle().toString());
            RecyclerView bagLines = bag.findViewById(R.id.view_recycler_view);
            // The bag's lines load from the server asynchronously.
            Backend.idleUntil(() -> bagLines.getChildCount() == 1);
            assertEquals(1, bagLines.getChildCount());
        }
    }

    @Test
    public void tappingALineOpensItsProduct() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            lines(addAndShowReminder()).getChildAt(0).performClick();
            Intent product = nextStarted();
            assertEquals(CatalogProductDetailActivity.class.getName(), product.getComponent().getClassName());
            CatalogProductDetailActivity page = Robolectric.buildActivity(CatalogProductDetailActivity.class, product).setup().get();
            // The product page is expected to hold exactly one fragment once it has loaded.
            Backend.idleUntil(() -> page.getSupportFragmentManager().getFragments().size() == 1);
            assertEquals(1, page.getSupportFragmentManager().getFragments().size());
        }
    }

    @Test
    public void reminderDisablesCheckoutForABagWhollyOutOfStockAndClosesOnceTheBagIsEmpty() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            BagReminderFragment reminder = addAndShowReminder();
            // Takes the server's products, sets the first variant's stock to 0 and writes back
            // only the products key; with one line in the bag, the whole bag is now out of stock.
            JSONArray products = backend.state().getJSONArray("products");
            products.getJSONObject(0).getJSONArray("variants").getJSONObject(0).put("stock", 0);
            backend.setState("{\"products\": " + products + "}");
            // The list is paused and resumed after each state change, and only then does the test
            // wait for the reminder to react.
            list.pause().resume();
            Backend.idleUntil(() -> !reminder.requireView().findViewById(R.id.view_checkout_button).isEnabled());
            assertFalse(reminder.requireView().findViewById(R.id.view_checkout_button).isEnabled());

            // Empties the server's bag, after which the reminder is expected to remove itself.
            backend.setState("{\"bag\": []}");
            list.pause().resume();
            Backend.idleUntil(() -> !reminder.isAdded());
            assertFalse(reminder.isAdded());
        }
    }
}
