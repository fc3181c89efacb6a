// The start command (mvn -B test -Dtest=StartApp; surefire's default run leaves it out): starts the server
// replacement on loopback, then the manifest's launcher activity under Robolectric, runs its clock until it
// moves on, and prints each screen it reaches, saving a PNG of it under target/screens/.
package com.fentera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    /**
     * Wraps the test, so the server runs for the whole walk through the screens.
     */
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher activity of this package; get(0) throws if the manifest declares
        // none.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Each pass builds the activity the previous one started; the run ends when none starts.
        for (int n = 1; intent != null; n++) {
            // Only the class name is taken from the intent, which is then handed over as the
            // launch intent.
            Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            photo(a);   // a first frame starts the screen's animations
            intent = null;
            // Up to ten seconds of wall time per screen; a screen that starts nothing in that time
            // is the last.
            for (long end = System.currentTimeMillis() + 10000; intent == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));   // its clock runs with the wall clock
                intent = shadowOf(a).getNextStartedActivity();
            }
            // Numbered in the order reached, so the same activity reached twice gets two files.
            File png = new File(dir, n + "-" + a.getClass().getSimpleName() + ".png");
            // Taken after the wait, so the PNG shows the screen's final state.
            try (FileOutputStream out = new FileOutputStream(png)) { photo(a).compress(Bitmap.CompressFormat.PNG, 100, out); }
            System.out.println("screen " + n + ": " + a.getClass().getName() + " -> " + png);
            if (intent != null && intent.getComponent() == null) intent = null;   // leaves the app (browser, installer)
        }
    }

    private static Bitmap photo(Activity a) {
        View v = a.getWindow().getDecorView();
        // createBitmap throws if the decor view has no size yet.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }
}
