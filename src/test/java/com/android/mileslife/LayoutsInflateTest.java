/*
 * Inflates every XML file under src/main/res/layout through an activity's LayoutInflater, finding
 * each one's id by reflection on the generated R.layout class. It collects every RuntimeException
 * with the layout's name, so a single run reports all layouts that fail rather than stopping at
 * the first.
 */
package com.android.mileslife;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.android.mileslife.view.activity.ntv.LanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates with the app's theme, its views, drawables and attributes found. */
@RunWith(AppRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutOfTheAppInflates() throws Exception {
        // The activity is created only to supply a Context that carries the app's theme, which the
        // inflater resolves attributes against.
        Activity activity = Robolectric.buildActivity(LanguageActivity.class).create().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        String[] files = new File("src/main/res/layout").list();
        for (String file : files) {
            String name = file.replace(".xml", "");
            // Only RuntimeException is caught below, so a file with no matching R.layout field
            // fails the test at once with NoSuchFieldException.
            int id = R.layout.class.getField(name).getInt(null);
            try {
                // a <merge> layout only inflates into its parent
                inflater.inflate(id, new FrameLayout(activity), name.startsWith("merge_") || name.equals("title_nav_view"));
            } catch (RuntimeException e) {
                failed.add(name + ": " + e);
            }
        }
        // Catches a wrong working directory or a near-empty listing, which would otherwise pass
        // with nothing inflated.
        assertTrue(files.length > 100);
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
