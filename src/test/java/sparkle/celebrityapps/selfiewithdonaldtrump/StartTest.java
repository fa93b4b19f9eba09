/*
 * A Robolectric test that starts whatever activity the manifest marks as the package's launcher
 * and checks its first screen. It checks that five tool views start out unclickable, that the save
 * view is invisible and that a click on bottom1 reveals the bottom panel. It then renders the
 * window and saves it as a PNG.
 */
package sparkle.celebrityapps.selfiewithdonaldtrump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would, checks the first screen and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheMainScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("sparkle.celebrityapps.selfiewithdonaldtrump");
        // Taking the class name from the launch intent's component tests the activity the launcher
        // would really open. setup() runs create, start and resume, so the views exist before any
        // lookup.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        // Each of the five tool views must start out unclickable.
        for (int tool : new int[]{R.id.iv_girl, R.id.iv_effect, R.id.iv_sticker, R.id.iv_frames, R.id.iv_text}) {
            assertFalse(activity.findViewById(tool).isClickable());
        }
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.img_save_selfie).getVisibility());
        // The bottom panel starts GONE. Clicking bottom1 must switch it to VISIBLE, so this check
        // needs to come before the click.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom).getVisibility());
        activity.findViewById(R.id.bottom1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom).getVisibility());

        View window = activity.getWindow().getDecorView();
        // Measuring and laying out again at the decor view's current size applies the visibility
        // change from the click before drawing.
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // FileOutputStream throws if the target directory does not exist. PNG is lossless, so the
        // quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
