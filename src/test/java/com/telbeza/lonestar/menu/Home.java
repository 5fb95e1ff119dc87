/*
 * Shared setup for the menu tests. It installs the sample title, edits its manifest file on disk,
 * then builds and resumes HomeActivity through Robolectric. The edits come before the activity is
 * built, so the home screen sees them on its first read. The other helpers wrap Robolectric's
 * main-looper clock, its dialog tracking and its record of started activities.
 */
package com.telbeza.lonestar.menu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/** Starts the home screen on the sample title, with the title manifest's text changed as asked. */
final class Home {

    private Home() {
    }

    /** from/to: pairs of manifest text to replace (e.g. "\"showCommunity\": false", "...true"). */
    static HomeActivity start(String... fromTo) throws Exception {
        SampleTitle.install(RuntimeEnvironment.getApplication());
        Path manifest = new File(TitleSchemaHelper.getTitleManifestStorePath(RuntimeEnvironment.getApplication()),
                "lonestar.manifest").toPath();
        String text = new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8);
        // Arguments are read two at a time, as from then to. An odd count throws
        // ArrayIndexOutOfBoundsException on the last one. A from text that is absent leaves the
        // manifest unchanged without error, so a misspelled key runs the test on the default
        // value.
        for (int i = 0; i < fromTo.length; i += 2) {
            text = text.replace(fromTo[i], fromTo[i + 1]);
        }
        Files.write(manifest, text.getBytes(StandardCharsets.UTF_8));
        // setup runs create, start, postCreate, resume and visible. The idle after it runs work
        // the activity posted while starting.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /** Runs posted work and lets the 400 ms menu animations finish. */
    static void idle() {
        // Advances the paused main looper's clock by one second and runs every task that falls due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    static androidx.appcompat.app.AlertDialog latestAlert() {
        // Returns the most recently shown dialog of any kind, so a caller must reach for it
        // straight after the action that shows it. The cast throws if that dialog is not an
        // AppCompat AlertDialog.
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    static Intent next(HomeActivity home) {
        // Each call takes one started intent off the activity's record and returns null when none
        // is left.
        return shadowOf(home).getNextStartedActivity();
    }
}
