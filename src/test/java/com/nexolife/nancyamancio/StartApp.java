/*
 * Builds the root activity for the section in the "section" property, which is null when unset. It
 * pumps the main looper and lays the window out at 720 by 1280 pixels. It then prints the visible
 * texts and renders the same view tree to a PNG, all while the Backend from the try block stays
 * open.
 */
package com.nexolife.nancyamancio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity;
import com.obvizo.v2.core.roots.activities.RootActivity;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (see README): runs the launcher as the manifest declares it, under
 * Robolectric, with the backend replacement started from a seed, prints the texts the screen shows
 * and writes target/screen.png. -Dsection=ID opens that section instead of the first; -Dseed=FILE
 * seeds the replacement (default stubs/seed.json).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        try (Backend backend = new Backend(System.getProperty("seed", "stubs/seed.json"))) {
            show();
        }
    }

    private void show() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class)
                .putExtra(AbsRootBrowsingActivity.EXTRA_SECTION_ID, System.getProperty("section"));
        RootActivity activity = Robolectric.buildActivity(RootActivity.class, intent).setup().visible().get();
        // Fifty rounds of idling the main looper, each followed by a 20 ms sleep (about one second
        // in all), give background loads time to post their results before the screen is read.
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        View root = activity.getWindow().getDecorView();
        // 720 by 1280 pixels is 360 by 640 dp at xhdpi's factor of two, matching the configured
        // qualifiers. Exact measure specs size the tree for layout and drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality 100 has no effect. The target directory must exist, or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("screen written to target/screen.png");
    }

    private static void printTexts(View view) {
        // An invisible or gone view skips its whole subtree, and empty texts are not printed.
        // Children are visited in order, so the output follows depth-first tree order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("SCREEN: " + ((TextView) view).getText());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
