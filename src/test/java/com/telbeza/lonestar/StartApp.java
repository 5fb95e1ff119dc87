/*
 * Walks through the app's first screens. StubServer, from DownloadHost.start, answers the app's
 * network requests, and Robolectric builds and sets up each launched Activity. runUntilNextScreen
 * advances the main looper and feeds downloads until an Intent for another activity of the app
 * appears. That Intent becomes the next screen, up to MAX_SCREENS, and show prints each screen's
 * texts and draws it. mNextDownload is shared across screens, so download ids keep counting up for
 * the whole run.
 */
package com.telbeza.lonestar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbeza.lonestar.api.VendorHosts;
import com.telbeza.lonestar.download.DownloadHost;
import com.telbeza.lonestar.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its users' host would, under Robolectric, on a phone-sized screen on Wi-Fi: the
 * vendor stand-in (stubs/server), the application the manifest names, then its launcher activity,
 * running the main looper. It prints each screen it reaches (activity and visible texts) and writes
 * a PNG of it under <build dir>/start-app. At the welcome screen it taps Skip, as a new user may. It
 * plays Android's DownloadManager as a device does (download.DownloadHost): each request the app
 * enqueues is fetched from the stand-in into its destination and reported complete. Not part of
 * the test suite (its name does not end in Test):
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DownloadHost.class, qualifiers = "w360dp-h800dp")
public class StartApp {

    /**
     * Caps the walk, so screens that keep starting each other still end after six.
     */
    private static final int MAX_SCREENS = 6;

    /**
     * The build.dir system property picks the base folder, falling back to target relative to the
     * working directory.
     */
    private final File mOutput = new File(System.getProperty("build.dir", "target"), "start-app");

    /** The id of the next download request to deliver (DownloadManager numbers them from 0). */
    private long mNextDownload;

    @Test
    public void start() throws Exception {
        StubServer server = DownloadHost.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Vendor stand-in on " + System.getProperty(VendorHosts.PROPERTY));
            System.out.println("Application: " + app.getClass().getName());
            // The launcher intent from the manifest. A null one skips the loop, so nothing but the
            // two header lines is printed.
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                next = runUntilNextScreen(activity);
                show(screen, activity);
                View skip = activity.findViewById(R.id.btn_skip);
                // Skip is tapped only when the welcome screen started nothing by itself. The
                // activity the click starts becomes the next screen; if it starts none, the loop
                // ends.
                if (next == null && activity.getClass().getSimpleName().equals("WelcomeActivity") && skip != null) {
                    System.out.println("  tap: Skip");
                    skip.performClick();
                    next = shadowOf(activity).getNextStartedActivity();
                }
            }
        } finally {
            // Runs even when a screen throws, so the property and the server never outlive this
            // run.
            System.clearProperty(VendorHosts.PROPERTY);
            server.stop();
        }
    }

    /**
     * Runs the main looper, its clock, the app's background work and its downloads until another
     * screen starts, or for 5 s after the start or the last download delivered.
     */
    private Intent runUntilNextScreen(Activity activity) throws Exception {
        // The shadow exposes the requests the app enqueued, looked up by their sequential ids.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        // Runs at most 100 rounds of 50 ms looper time plus a 50 ms sleep, about 5 s of each.
        // Resetting i after a download restarts that window.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // Delivers every request enqueued so far, in id order. A request enqueued during a
            // delivery is picked up by the same while loop.
            while (downloads.getRequest(mNextDownload) != null) {
                System.out.println("  download: " + DownloadHost.deliver(mNextDownload++, 100).getName());
                i = 0;
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // getNextStartedActivity consumes each intent. One aimed outside the app's package,
            // such as a store or browser link, is dropped and the wait goes on.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                return next;
            }
            // Real time passes as well, so work on other threads, such as requests to the stub
            // server, can finish between looper rounds.
            Thread.sleep(50);
        }
        return null;
    }

    private void show(int screen, Activity activity) {
        String name = activity.getClass().getSimpleName();
        System.out.println("Screen " + screen + ": " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        System.out.println("  texts: " + texts(root, new ArrayList<>()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and only if it is showing and owned by this activity,
        // so a dialog left from an earlier screen is not reported.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
        }
        try {
            System.out.println("  png: " + draw(root, screen + "-" + name + ".png"));
        } catch (IOException | RuntimeException | LinkageError e) {
            System.out.println("  png: not drawn (" + e + ")");
        }
    }

    private static List<String> texts(View view, List<String> found) {
        // A hidden view and its whole subtree are skipped. Texts are gathered depth-first in child
        // order, trimmed, with blank ones dropped.
        if (!view.isShown()) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            found.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private File draw(View root, String fileName) throws IOException {
        // A view not yet laid out measures 0, and createBitmap rejects 0, so each side is at least
        // 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        mOutput.mkdirs();
        File png = new File(mOutput, fileName);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getAbsoluteFile();
    }
}
