/*
 * Inflates every file in src/main/res/layout inside a bare AppCompatActivity, so that AppCompat
 * theme attributes resolve. Each failure is recorded with its name and exception instead of ending
 * the run at the first one.
 */
package com.sellevik;

import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.evsatro.runfast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Issue 5: every screen, row and popup layout of the app inflates with the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        // The list comes from the source tree through a relative path, so it resolves against the
        // working directory.
        String[] files = new File("src/main/res/layout").list();
        for (String file : files) {
            String name = file.replace(".xml", "");
            try {
                // Finds the layout id by reflection on R.layout under the file name without
                // ".xml". Inflating against a throwaway FrameLayout with attachToRoot false gives
                // the view layout params without adding it to that parent.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), false);
            } catch (Exception e) {
                failed.add(name + ": " + e);
            }
        }
        // A floor on the file count keeps an empty or wrong folder from passing silently.
        assertTrue(files.length > 80);
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
