/*
 * Starts an in-process stub server and makes the test device look like it is on a validated Wi-Fi
 * network with the vendor hosts pointing at that server. It also acts as a shadow of
 * DownloadManager that reports every request as a full five-column row. Tests call start() before
 * building an activity, so the app's first network check and download request see this setup. They
 * then call deliver() to fetch the file the app enqueued and set the progress the app will read
 * back. await() drives the main looper between these steps, so the app's posted work can run.
 */
package com.telbeza.lonestar.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.telbeza.lonestar.api.VendorHosts;
import com.telbeza.lonestar.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Plays the hosts the tests need: a validated Wi-Fi network, the stubs/ server as the vendor, and
 * Android's DownloadManager, which fetches each enqueued request into its destination. As a shadow
 * (@Config(shadows = DownloadHost.class)) it answers queries with every column, as Android does.
 */
@Implements(DownloadManager.class)
public class DownloadHost extends ShadowDownloadManager {

    /**
     * Re-reads each row of Robolectric's own result into a cursor that always carries the five
     * columns, in the same order. COLUMN_REASON is 0 on every row.
     */
    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        // The status, total size and bytes-so-far come from the shadow's result, so changes that
        // deliver() or a test makes to a request show up on the app's next query.
        Cursor found = super.query(query);
        MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
        // Walks the rows from first to last, and adds nothing when the result is empty.
        for (boolean more = found.moveToFirst(); more; more = found.moveToNext()) {
            cursor.addRow(new Object[]{found.getLong(found.getColumnIndex(DownloadManager.COLUMN_ID)),
                    found.getInt(found.getColumnIndex(DownloadManager.COLUMN_STATUS)), 0,
                    found.getLong(found.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)),
                    found.getLong(found.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))});
        }
        // The source cursor is closed here. The caller owns only the returned copy.
        found.close();
        return cursor;
    }

    /** Starts the stubs/ server, points the vendor hosts at it and puts the device online. */
    public static StubServer start() throws Exception {
        // The relative path resolves against the test process's working directory.
        return start(new File("stubs/title"));
    }

    /** The same, the server's downloads served from the folder given. */
    public static StubServer start(File downloads) throws Exception {
        // Port 0 lets the system pick a free port, so the real port is read back from the server.
        StubServer server = StubServer.start(0, downloads);
        // The property is set before any activity is built, so the app's first vendor request goes
        // to this server.
        System.setProperty(VendorHosts.PROPERTY, "http://127.0.0.1:" + server.getPort());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as connected Wi-Fi, for code that checks NetworkInfo.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The capabilities are keyed to the network that getActiveNetwork() returns here, so
        // capability checks on the active network see internet, validated and Wi-Fi.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        return server;
    }

    /** Runs main-looper work until done holds, for at most 20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Checks the condition before each round, so it returns at once if it already holds. It
        // runs at most 1000 rounds of 20 ms, which is the 20 s limit. It does not fail on timeout:
        // callers assert afterwards.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle, so work posted by the step that made done true also runs before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for request id (the first is 0), fetches it into its destination and reports percent of
     * it done (all of it successful, less running).
     */
    public static File deliver(long id, int percent) throws Exception {
        ShadowDownloadManager manager = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        // Blocks until the app has enqueued request id, which can happen on a later looper turn
        // after the screen starts.
        await(() -> manager.getRequest(id) != null);
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
        File file = new File(request.getDestination().getPath());
        // Creates the destination folder if it is missing, since no download service has made it.
        file.getParentFile().mkdirs();
        // Downloads the URL the app enqueued from the stub server and writes the whole body at
        // once, replacing any earlier file. Calling this again for the same id fetches the file
        // again.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        request.setTotalSize(file.length());
        // Rounds up. For example, a 1001-byte file at 50 percent reports ceil(500.5) = 501 bytes.
        request.setBytesSoFar((long) Math.ceil(file.length() * percent / 100.0));
        // Any percent under 100 leaves the request running. Only 100 or more marks it successful.
        request.setStatus(percent < 100 ? DownloadManager.STATUS_RUNNING : DownloadManager.STATUS_SUCCESSFUL);
        return file;
    }
}
