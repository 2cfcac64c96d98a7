/*
 * Launches the app the way a user's tap would, after Seed.reset reloads the seed data. It asks the
 * package manager for the launcher intent and builds that activity through its start-up. It then
 * runs the work posted to the main looper, draws the window into target/start-screen.png and
 * prints every visible text. The image and the printed lines show the first screen as the seed
 * data makes it.
 */
package com.rentero.hitesh1bhutani.mypg_tenant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.Seed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (the host's part, not a test of a job): launches the activity the manifest marks as
 * launcher on the seeded stand-ins, prints the texts on screen and writes target/start-screen.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Reset first, so the launched screen reads the seed file's data rather than anything an
        // earlier test in the same run wrote.
        Seed.reset();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // getLaunchIntentForPackage finds the activity the manifest marks MAIN/LAUNCHER, and
        // Class.forName turns its class name into the Activity class that
        // Robolectric.buildActivity needs.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before the draw.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs what Seed posted to the main looper (task results, database snapshots), so that
        // data reaches the screen before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist,
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + "; screen: target/start-screen.png");
        printTexts(root);
    }

    /**
     * Walks the tree depth-first and skips a view, with all its children, unless it is VISIBLE. A
     * TextView, which includes buttons, prints its text or else its hint in brackets: an empty
     * field whose hint is Email prints "[Email]". A view with neither prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
