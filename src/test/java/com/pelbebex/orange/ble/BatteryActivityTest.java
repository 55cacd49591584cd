/*
 * Runs BatteryActivity against paired Earbud objects that answer its commands for some real time
 * while the main looper runs. The tests check that each side's level reaches its own title and
 * gauge, that one earbud gets the one-gauge layout, that disconnects disable gauges and the last
 * one finishes the activity, that back sends one stop command and finishes after a delay, and that
 * requests repeat only while an earbud has not answered.
 */
package com.pelbebex.orange.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.ear.ble.com.until.Untils;
import android.ear.ble.com.view.BatteryView;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelbebex.zvox.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest {
    /**
     * Levels 80 and 12 are expected as 80% and 12% in the titles and as gauge progress 0.8 and
     * 0.12, the level over 100.
     */
    private Earbud m_left = new Earbud("Earbud L", "00:11:22:33:44:01", 80);
    private Earbud m_right = new Earbud("Earbud R", "00:11:22:33:44:02", 12);

    private BatteryActivity start(Earbud... earbuds) {
        Earbud.pair(earbuds);
        return Robolectric.buildActivity(BatteryActivity.class).setup().get();
    }

    private static String text(BatteryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static BatteryView gauge(BatteryActivity activity, int id) {
        return (BatteryView) activity.findViewById(id);
    }

    @Test
    public void eachLevelReachesItsOwnGauge() throws Exception {
        BatteryActivity activity = start(m_left, m_right);
        Earbud.run(300, m_left, m_right);
        assertEquals("Battery  (L)  80%", text(activity, R.id.battery_title_one));
        assertEquals("Battery  (R)  12%", text(activity, R.id.battery_title_two));
        assertEquals(0.8f, gauge(activity, R.id.battery_one).getProgress(), 1e-6);
        assertEquals(0.12f, gauge(activity, R.id.battery_two).getProgress(), 1e-6);
    }

    @Test
    public void oneEarbudGetsTheOneGaugeLayout() throws Exception {
        BatteryActivity activity = start(m_right);
        Earbud.run(300, m_right);
        // With one earbud the second gauge is absent and the right earbud takes the first title.
        assertNull(activity.findViewById(R.id.battery_two));
        assertEquals("Battery  (R)  12%", text(activity, R.id.battery_title_one));
    }

    @Test
    public void disconnectDisablesItsGaugeAndTheLastOneFinishes() {
        BatteryActivity activity = start(m_left, m_right);
        m_left.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gauge(activity, R.id.battery_one).isEnable());
        assertTrue(gauge(activity, R.id.battery_two).isEnable());
        // One of two disconnects leaves the activity open; the second leaves none, which finishes
        // it.
        assertFalse(activity.isFinishing());
        m_right.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backSendsStopOnceShowsLoadingAndFinishesLater() throws Exception {
        BatteryActivity activity = start(m_left, m_right);
        Earbud.run(300, m_left, m_right);
        long pressed = System.currentTimeMillis();
        activity.findViewById(R.id.back_button).performClick();
        assertArrayEquals(Untils.getBatteryData(0), m_left.receive());
        assertArrayEquals(Untils.getBatteryData(0), m_right.receive());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A second back press writes no new command, so receive gives null.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(m_left.receive());
        // The 2 s count from the press: showing the dialog takes part of them.
        Earbud.run(1500 - (System.currentTimeMillis() - pressed));
        // 1500 ms after the press the activity is still open and about 2300 ms after it has
        // finished, so the finish waits for a time between the two.
        assertFalse(activity.isFinishing());
        Earbud.run(800);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepsAskingTheEarbudThatHasNotAnswered() throws Exception {
        BatteryActivity activity = start(m_left, m_right);
        assertNotNull(m_right.receive());
        Earbud.run(1300, m_left);
        // Only the left earbud answered during the 1300 ms, so the right one gets a new request.
        assertNotNull(m_right.receive());
        m_right.report();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Battery  (R)  12%", text(activity, R.id.battery_title_two));
        // Once both have answered, 1600 ms pass with no command written to either.
        Earbud.run(1600);
        assertNull(m_left.receive());
        assertNull(m_right.receive());
    }
}
