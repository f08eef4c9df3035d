/*
 * Drives the JUnit class Launch from a plain main method: main runs it with JUnitCore, and Launch
 * walks the app's screens in one Robolectric test. Each screen is built from the Intent the
 * previous one started, then dump and shoot print and save it once its looper loop ends. The walk
 * stops at the first screen that starts nothing inside the app's own package.
 */
package com.zenromex.tafaolbehafez.run;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app inside Robolectric, which does the host's part and no more: it creates the
 * application, launches the launcher activity, runs its main looper (in real time too, so network
 * answers arrive) and starts each activity that the one before starts, printing every screen
 * reached with its visible text and saving a screenshot of it.
 *
 * <p>System properties: run.millis (how long each screen runs at most, default 10000),
 * run.screenshots (folder of the PNGs; empty for none), ipcheck.url (the IP-check server),
 * storepage.url (the store's details page).
 */
public final class RunApp {
    /**
     * Only the static main and the nested class are used, so no instance is ever made.
     */
    private RunApp() {}

    public static void main(String[] args) {
        // JUnit catches the failures instead of throwing them, so they are printed here from the
        // Result.
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println("RunApp finished: " + (result.wasSuccessful() ? "OK" : "FAILED")
                + " in " + result.getRunTime() + " ms");
        // Exit code 0 on success and 1 otherwise, so a calling script can tell them apart;
        // System.exit also ends the JVM even if the app left threads running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics make decor.draw paint real pixels, and the qualifiers fix a 360x640 dp xhdpi
     * screen, which sets the pixel sizes that dump prints.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            System.out.println("Application class: " + app.getClass().getName());
            Intent intent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // Resolves the launcher activity through the package manager the way a launcher would;
            // null means the manifest declares none.
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null) {
                throw new IllegalStateException("no launcher activity for " + app.getPackageName());
            }
            intent.setClassName(app, ri.activityInfo.name);
            // Read once, so the same limit applies to every screen.
            long millis = Long.getLong("run.millis", 10000L);
            for (int screen = 1; intent != null; screen++) {
                String name = intent.getComponent().getClassName();
                System.out.println("== Screen " + screen + ": " + name);
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
                ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
                Intent next = null;
                // t counts looper time, not real time: each pass advances the looper by 100 ms but
                // sleeps only 20 ms. With the default 10000 that is at most 100 passes and about 2
                // seconds of real sleep, and the loop stops at the first started activity.
                for (long t = 0; t < millis && next == null; t += 100) {
                    // The real sleep gives background threads time to deliver network answers,
                    // which idling the looper alone would not wait for.
                    Thread.sleep(20);
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                    next = Shadows.shadowOf(c.get()).getNextStartedActivity();
                }
                // The view tree is read after the loop, so it shows the screen as it was when the
                // next activity started or when the time limit ran out.
                View decor = c.get().getWindow().getDecorView();
                dump(decor, 0);
                shoot(decor, screen);
                // An intent with no component or with another package, such as a browser, store or
                // SMS intent, ends the walk.
                intent = next != null && next.getComponent() != null
                        && next.getComponent().getPackageName().equals(app.getPackageName()) ? next : null;
            }
        }

        private static void shoot(View decor, int screen) throws Exception {
            String dir = System.getProperty("run.screenshots", "");
            // An empty folder name turns screenshots off.
            if (dir.isEmpty()) {
                return;
            }
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            File f = new File(dir, "screen" + screen + ".png");
            // Creates the folder on demand; files are named by screen number, so screen1.png from
            // an earlier run is overwritten.
            f.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("Screenshot: " + f.getAbsolutePath());
        }

        private static void dump(View v, int depth) {
            // Views that are invisible or gone are skipped along with their whole subtree, and
            // nothing deeper than 14 levels is printed.
            if (v.getVisibility() != View.VISIBLE || depth > 14) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(v.getClass().getSimpleName());
            if (v.getId() != View.NO_ID) {
                // getResourceEntryName throws for ids that have no resource name, such as ids
                // generated at runtime; those views are printed without one.
                try {
                    sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
                } catch (RuntimeException ignored) {
                    // id without a name
                }
            }
            if (v instanceof TextView) {
                sb.append(" \"").append(((TextView) v).getText()).append('"');
            }
            // Width and height are in pixels after layout, so they are 0 for a view that has not
            // been laid out.
            sb.append(" ").append(v.getWidth()).append('x').append(v.getHeight());
            System.out.println(sb);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    dump(g.getChildAt(i), depth + 1);
                }
            }
        }
    }
}
