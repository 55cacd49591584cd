/*
 * Draws a BatteryView into a 200x400 bitmap and samples the pixel at x 100 to see what fills the
 * body at a given height, checking the low-level colour change, the disabled look and clamping.
 */
package android.ear.ble.com.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryViewTest {
    private static final int RED = Color.rgb(255, 33, 30);
    private static final int GREEN = 0xFFABCF22;
    private static final int BACKGROUND = Color.rgb(225, 225, 225);

    /** The colour of the body's pixel at y for a 200x400 gauge, whose body spans y 100..300. */
    private static int pixel(float progress, boolean enable, int y) {
        BatteryView view = new BatteryView(RuntimeEnvironment.getApplication());
        // The layout gives the view its 200x400 size before it is drawn.
        view.layout(0, 0, 200, 400);
        view.setEnable(enable);
        view.setProgress(progress);
        Bitmap bitmap = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(100, y);
    }

    @Test
    public void lowLevelIsRedAboveItTheProgressColour() {
        // y 295 lies just above the body's bottom at 300, so any positive level fills it; 0.15
        // shows red and 0.16 green.
        assertEquals(RED, pixel(0.15f, true, 295));
        assertEquals(GREEN, pixel(0.16f, true, 295));
    }

    @Test
    public void disabledGaugePaintsItsLevelInTheBackground() {
        assertEquals(BACKGROUND, pixel(0.6f, false, 295));
    }

    @Test
    public void progressIsClampedToZeroAndOne() {
        // At 1.3 the fill reaches y 102 near the top, as at 1, while -0.2 leaves even y 298
        // unfilled, as at 0.
        assertEquals(GREEN, pixel(1.3f, true, 102));
        assertEquals(BACKGROUND, pixel(-0.2f, true, 298));
    }
}
