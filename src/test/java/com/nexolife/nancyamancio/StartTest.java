/*
 * Boots the app under Robolectric, checks that GBApplication is the application class in use, and
 * checks that the launcher's navbar shows the expected title. setup() runs the activity's
 * lifecycle, so the navbar exists before it is read.
 */
package com.nexolife.nancyamancio;

import static org.junit.Assert.assertEquals;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.roots.activities.RootActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheFirstSectionTitleOfTheSettings() {
        assertEquals(GBApplication.class, RuntimeEnvironment.getApplication().getClass());
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        assertEquals("Shop", root.getNavbar().getTitle().toString());
    }
}
