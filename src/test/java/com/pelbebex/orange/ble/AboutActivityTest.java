/*
 * Starts AboutActivity through Robolectric's full setup and checks the texts of both version views
 * and the date view, then that clicking the back button finishes the activity.
 */
package com.pelbebex.orange.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pelbebex.zvox.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void showsVersionAndReleaseDateAndBackFinishes() {
        // setup() runs create, start and resume and makes the window visible, so the views exist
        // and take clicks.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0V", ((TextView) activity.findViewById(R.id.version_1)).getText().toString());
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version_2)).getText().toString());
        assertEquals("2026-12-17", ((TextView) activity.findViewById(R.id.date)).getText().toString());
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
