/*
 * Unlike a launcher, which starts the one activity a user picks, this starts every launcher
 * activity of the package in turn with the same paired earbuds, letting them answer for 3 s each;
 * every earbud after the first is named with R.
 */
package com.pelbebex.orange.ble;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.ear.ble.com.view.BatteryView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for the phone, the host's part of the README's start command: pairs the earbuds given
 * as -Dearbuds=left[,right] levels, starts each launcher activity as a launcher does, and prints
 * what each screen shows, with a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    @Test
    public void start() throws Exception {
        String[] levels = System.getProperty("earbuds", "80,12").split(",");
        Earbud[] earbuds = new Earbud[levels.length];
        for (int i = 0; i < levels.length; i++) {
            String side = i == 0 ? "L" : "R";
            earbuds[i] = new Earbud("Earbud " + side, "00:11:22:33:44:0" + i, Integer.parseInt(levels[i].trim()));
        }
        Earbud.pair(earbuds);

        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, new Intent(launcher).setClassName(packageName, type.getName())).setup().get();
            Earbud.run(3000, earbuds);
            System.out.println("== " + type.getSimpleName());
            View screen = activity.getWindow().getDecorView();
            print(screen);
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/" + type.getSimpleName() + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void print(View view) {
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            System.out.println(name + ": " + ((TextView) view).getText());
        } else if (view instanceof BatteryView) {
            BatteryView battery = (BatteryView) view;
            System.out.println(name + ": " + battery.getAddress() + " level " + battery.getProgress() + (battery.isEnable() ? "" : " disabled"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
