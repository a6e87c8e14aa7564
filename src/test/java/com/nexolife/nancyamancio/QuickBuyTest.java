/*
 * Exercises quick buy from the product list of the root's first collection.
 * openFirstCollectionList waits for three collections on the root and two products in the started
 * list. The first product has no options, while the second opens QuickBuyPopupFragment, found by
 * its tag in the list activity's fragment manager. Dropdowns open AlertDialogs, read through
 * ShadowAlertDialog, and each test checks the bag array the backend replacement holds after the
 * add.
 */
package com.nexolife.nancyamancio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.obvizo.v2.commerce.core.catalog.list.activities.CatalogProductListActivity;
import com.obvizo.v2.commerce.core.common.quickbuy.fragments.QuickBuyPopupFragment;
import com.obvizo.v2.core.roots.activities.RootActivity;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuickBuyTest {

    /** The launcher, a tap on the first collection, then the started product list with its two products. */
    static ActivityController<CatalogProductListActivity> openFirstCollectionList() throws Exception {
        RecyclerView collections = Robolectric.buildActivity(RootActivity.class).setup().get().findViewById(R.id.view_list);
        // The seed must give exactly three collections here and exactly two products below for
        // these waits to be met.
        Backend.idleUntil(() -> collections.getChildCount() == 3);
        collections.getChildAt(0).performClick();
        // The tapped collection only records an intent, so the list activity is built from it.
        ActivityController<CatalogProductListActivity> list = Robolectric.buildActivity(CatalogProductListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        RecyclerView products = list.get().findViewById(R.id.view_list);
        Backend.idleUntil(() -> products.getChildCount() == 2);
        return list;
    }

    private static RecyclerView openFirstCollection() throws Exception {
        return openFirstCollectionList().get().findViewById(R.id.view_list);
    }

    /** Taps the quick-buy button of the product with options and waits for the popup's option row. */
    private static Fragment openPopup() throws Exception {
        RecyclerView products = openFirstCollection();
        products.getChildAt(1).findViewById(R.id.quick_buy_button).performClick();
        // popup is null until the fragment is added, so it is checked before its view is read. The
        // wait also needs the options list to show its one row.
        Backend.idleUntil(() -> popup(products) != null && ((RecyclerView) popup(products).requireView().findViewById(R.id.view_options_list)).getChildCount() == 1);
        return popup(products);
    }

    private static Fragment popup(View view) {
        // The view's context is cast to the list activity, so this works only for views inflated
        // inside it.
        return ((CatalogProductListActivity) view.getContext()).getSupportFragmentManager().findFragmentByTag(QuickBuyPopupFragment.Companion.getTAG());
    }

    /** Taps a dropdown and returns the list of items it opens. */
    private static AlertDialog open(View dropdown) {
        dropdown.performClick();
        // The latest dialog is taken to be the one this click opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String items(AlertDialog dialog) {
        return Arrays.toString(shadowOf(dialog).getItems());
    }

    private static void addAndWaitForClose(Fragment popup) throws Exception {
        ((ViewGroup) popup.requireView().findViewById(R.id.view_add_to_card_button)).getChildAt(0).performClick();
        Backend.idleUntil(() -> !popup.isAdded());
    }

    @Test
    public void quickBuyWithoutOptionsAddsOneAndIsDisabledOnceTheBagHoldsTheStock() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            View button = openFirstCollection().getChildAt(0).findViewById(R.id.quick_buy_button);
            button.performClick();
            // One tap adds one unit of v1 and then disables the button, since the bag now holds
            // all of v1's stock.
            Backend.idleUntil(() -> !button.isEnabled());
            assertFalse(button.isEnabled());
            assertEquals("[{\"variant_id\":\"v1\",\"quantity\":1}]", backend.state().getJSONArray("bag").toString());
        }
    }

    @Test
    public void popupOffersOptionsAndQuantitiesWithinTheStockAndAddsTheChosenQuantity() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            Fragment popup = openPopup();
            View quantity = popup.requireView().findViewById(R.id.view_quantity_dropdown);
            // Before a size is chosen the quantity list offers 1 to 10 and "10+". Choosing M (item
            // 1) cuts it to 1 to 4, and item 2 is a quantity of 3, stored as variant v3.
            assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 10+]", items(open(quantity)));
            RecyclerView options = popup.requireView().findViewById(R.id.view_options_list);
            AlertDialog sizes = open(((ViewGroup) options.getChildAt(0)).getChildAt(1));
            assertEquals("[S, M]", items(sizes));
            shadowOf(sizes).clickOnItem(1);
            AlertDialog quantities = open(quantity);
            assertEquals("[1, 2, 3, 4]", items(quantities));
            shadowOf(quantities).clickOnItem(2);
            addAndWaitForClose(popup);
            assertEquals("[{\"variant_id\":\"v3\",\"quantity\":3}]", backend.state().getJSONArray("bag").toString());
        }
    }

    @Test
    public void tenPlusAsksForTheQuantityToAdd() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            Fragment popup = openPopup();
            AlertDialog quantities = open(popup.requireView().findViewById(R.id.view_quantity_dropdown));
            // Item 10 is "10+". The wait for a newer dialog catches the prompt, whose view is an
            // EditText. The 12 confirmed there is added as variant v2, with no size chosen.
            shadowOf(quantities).clickOnItem(10);
            Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != quantities);
            AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(custom).getView()).setText("12");
            custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Backend.idleUntil(() -> !custom.isShowing());
            addAndWaitForClose(popup);
            assertEquals("[{\"variant_id\":\"v2\",\"quantity\":12}]", backend.state().getJSONArray("bag").toString());
        }
    }
}
