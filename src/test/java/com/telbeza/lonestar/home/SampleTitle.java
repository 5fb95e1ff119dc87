/*
 * Test helper that copies the stub sample title into the app's storage, using the same path
 * helpers the app reads from. It can also connect the title service as a screen would, and wait on
 * a condition while the main looper runs. Tests call install before building any screen. They call
 * connect only when they need the title API or BaseActivity.title set without a screen.
 */
package com.telbeza.lonestar.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.repository.ConnectionCallback;
import com.telbeza.lonestar.repository.SkyscapeTitleAPI;
import com.telbeza.lonestar.repository.SkyscapeTitleManager;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Puts the sample title of stubs/title on disk where the app reads it: the title manifest in the
 * manifest store path, and the edition folder in the title store path of a customer.
 */
public final class SampleTitle {

    /**
     * Names both the stub folder that is copied and the default product id folder it is copied
     * into.
     */
    public static final String SAMPLE = "lonestar.sample";
    /**
     * A relative path, resolved against the test process's working directory.
     */
    private static final Path STUB = new File("stubs/title").toPath();

    private SampleTitle() {
    }

    /** The manifest and the sample edition, for a user who has bought nothing. */
    public static File install(Context context) throws IOException {
        // A null customer and a non-purchase select the store path used for a user with no
        // purchase.
        return install(context, null, false, SAMPLE);
    }

    /** The manifest and the sample's files as edition folder productId of the customer's store. */
    public static File install(Context context, String customerId, boolean isPurchase, String productId) throws IOException {
        // The title manifest always goes to the same place, whichever customer the edition is
        // installed for.
        copy(STUB.resolve("lonestar.manifest"), new File(TitleSchemaHelper.getTitleManifestStorePath(context),
                "lonestar.manifest").toPath());
        // The edition folder is named after productId. That lets the sample's files stand in under
        // another product name, such as lonestar.ed2.
        File edition = new File(TitleSchemaHelper.getTitleStorePath(context, customerId, isPurchase), productId);
        copy(STUB.resolve(SAMPLE), edition.toPath());
        return edition;
    }

    /** Copies a file, or a folder with all it holds, over what is there. */
    public static void copy(Path from, Path to) throws IOException {
        // Files.walk yields from itself first, then what it contains depth-first, so each folder
        // comes before its contents. The try block closes the stream.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // When from is a single file, relativize gives an empty path and target is to
                // itself. For a folder, a file such as meta/toc.json under from lands at
                // to/meta/toc.json.
                Path target = to.resolve(from.relativize(path).toString());
                // Folders are created as they are met, and a file's parent is created before the
                // copy. This makes copy work into a fresh tree.
                Files.createDirectories(Files.isDirectory(path) ? target : target.getParent());
                if (!Files.isDirectory(path)) {
                    // Existing files are overwritten. Files in to that are not in from are kept.
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Connects the title service as the screens do and loads the title into BaseActivity.title. */
    public static SkyscapeTitleAPI connect(Context context) {
        SkyscapeTitleManager manager = new SkyscapeTitleManager(context);
        // The callbacks do nothing. The title is read back right after the looper has run.
        manager.connect(new ConnectionCallback() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }
        });
        // Runs pending main-looper work before reading the title manager, so anything connect
        // queued there has already run.
        shadowOf(Looper.getMainLooper()).idle();
        BaseActivity.title = manager.getTitleManager().getTitle("lonestar");
        return manager.getTitleManager();
    }

    /** Runs main-thread work until condition holds, while background threads (parsers, loaders) finish. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Sleeps before each idle, so background threads get time to post results. That is 200
        // rounds of 25 ms, about 5 s in all.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Unlike DownloadHost.await, this fails the test if the condition still does not hold at
        // the end.
        assertTrue(condition.getAsBoolean());
    }
}
