/*
 * Robolectric tests of the root screen's first section, which lists the backend's collections.
 * showList starts a RootActivity and waits until its list holds exactly the given number of row
 * views; title reads a row's title text. The second test writes its own one-collection seed to a
 * temp file and switches the first section's design in backend.settings, then calls apply() before
 * the activity is built, so the list uses visual cells.
 */
package com.nexolife.nancyamancio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.obvizo.v2.commerce.core.collections.views.CollectionListVisualView;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.roots.activities.RootActivity;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

    private static RecyclerView showList(int rows) throws Exception {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        RecyclerView list = root.findViewById(R.id.view_list);
        // Waits for the exact count, so a list that shows more or fewer rows makes idleUntil give
        // up instead of passing.
        Backend.idleUntil(() -> list.getChildCount() == rows);
        return list;
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.view_title)).getText().toString();
    }

    @Test
    public void firstSectionListsTheCollectionsOfTheBackendAndIsTracked() throws Exception {
        try (Backend backend = new Backend("stubs/seed.json")) {
            RecyclerView list = showList(3);
            assertEquals("Dresses", title(list, 0));
            assertEquals("Bags", title(list, 2));
            // Showing the list must record a list-view event named for the "Shop" section.
            assertTrue(StatsManager.getInstance().getCommerceFirebaseManager().getTrackedEvents().contains("view_item_list:Shop"));
        }
    }

    @Test
    public void visualDesignShowsVisualCellsOfAnotherSeed() throws Exception {
        File seed = File.createTempFile("seed", ".json");
        Files.write(seed.toPath(), "{\"collections\": [{\"id\": \"s\", \"title\": \"Sale\", \"image\": \"/images/red.png\"}]}".getBytes());
        try (Backend backend = new Backend(seed.getPath())) {
            // Settings are changed and applied before showList builds the activity, so the section
            // is laid out with the visual design.
            backend.settings.getJSONArray("sections").getJSONObject(0).put("design", "visual");
            backend.apply();
            RecyclerView list = showList(1);
            assertTrue(list.getChildAt(0) instanceof CollectionListVisualView);
            assertEquals("Sale", title(list, 0));
        }
    }
}
