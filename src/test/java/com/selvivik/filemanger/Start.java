/*
 * Runs the whole app under Robolectric as a single test. It attaches the emulated USB stick,
 * builds MainActivity through its full setup and drains the main looper. It then dumps every
 * visible text and a PNG of the window. printTexts walks the view tree depth first, so texts are
 * printed in layout order.
 */
package com.selvivik.filemanger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvivik.filemanger.standin.UsbStick;
import com.selvivik.filemanger.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see the README): Robolectric is the app's host here. This attaches the
 * stand-in USB stick, launches MainActivity, prints the texts on screen and writes a PNG of the
 * screen to target/start-screen.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbStick.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        UsbStick.attach(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the messages the activity posted while starting, so the screen reflects them before
        // it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle());
        printTexts(screen);

        // The bitmap takes the decor view's size, which the qualifiers set. At xhdpi's scale of 2,
        // a 360dp width becomes 720 pixels. Native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screen written to " + png.getAbsolutePath());
    }

    static void printTexts(View view) {
        // A hidden view skips its whole subtree, so texts inside gone or invisible containers are
        // never printed; TextViews with empty text are skipped as well.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
