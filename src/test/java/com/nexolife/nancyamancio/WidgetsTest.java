/*
 * Robolectric tests of the slideshow widget on section "40". Each test starts a Backend from a
 * stub file and opens the launcher on that section. It then waits until the recycler has cells
 * before reading them. One test pages to the second slide, clicks its button and checks the
 * product-detail intent. The other edits the stub settings so the button is hidden.
 * try-with-resources closes the Backend after each test.
 */
package com.nexolife.nancyamancio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity;
import com.obvizo.v2.core.roots.activities.RootActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /** The launcher on the widgets section, once the slideshow has its products. */
    private static RecyclerView showSlides() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class).putExtra(AbsRootBrowsingActivity.EXTRA_SECTION_ID, "40");
        RecyclerView slides = Robolectric.buildActivity(RootActivity.class, intent).setup().get().findViewById(R.id.view_recycler_view);
        // Cells may not exist straight after setup, so this waits through Backend.idleUntil until
        // at least one child is laid out.
        Backend.idleUntil(() -> slides.getChildCount() > 0);
        return slides;
    }

    private static String title(RecyclerView slides) {
        // Reads child 0, the first laid-out cell on screen, which is not always adapter position
        // 0.
        return ((TextView) slides.getChildAt(0).findViewById(R.id.view_widget_cell_title)).getText().toString();
    }

    @Test
    public void slideshowShowsTheCollectionsProductsAndItsButtonOpensTheProduct() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            RecyclerView slides = showSlides();
            assertEquals(2, slides.getAdapter().getItemCount());
            assertEquals("Red dress", title(slides));
            // Scrolling by one full width moves to the next slide, and the wait on the title
            // covers a layout that settles later.
            slides.scrollBy(slides.getWidth(), 0);
            Backend.idleUntil(() -> title(slides).equals("Summer dress"));
            assertEquals("Summer dress", title(slides));
            View button = slides.getChildAt(0).findViewById(R.id.view_widget_cell_button);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(CatalogProductDetailActivity.class.getName(), product.getComponent().getClassName());
            assertEquals("p2", product.getStringExtra("EXTRA_PRODUCT_ID"));
        }
    }

    @Test
    public void noButtonWhenTheWidgetHidesIt() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            // Turns off the flag on the first widget of section index 3, taken as the slideshow's
            // section. apply() must run before showSlides so the launcher loads the edited
            // settings.
            backend.settings.getJSONArray("sections").getJSONObject(3).getJSONArray("widgets").getJSONObject(0).put("actionbuttondisplay", false);
            backend.apply();
            assertEquals(View.GONE, showSlides().getChildAt(0).findViewById(R.id.view_widget_cell_button).getVisibility());
        }
    }
}
