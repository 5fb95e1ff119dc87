/*
 * Prepares the title and catalog files, the signed-in customer id and a local StubServer that the
 * purchase tests share, and offers small helpers for dialogs and layout. The constructor does all
 * the setup in one step. stop must be called afterwards to shut down the server and clear the host
 * property.
 */
package com.telbeza.lonestar.inapp;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.api.VendorHosts;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.repository.models.Title;
import com.telbeza.lonestar.stubserver.StubServer;
import com.telbeza.lonestar.util.PrefUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Paths;

/**
 * The sample title and catalog on disk, a signed-in customer and the vendor stand-in server, as
 * the purchase screens find them after the title was fetched.
 */
final class PurchaseFixture {
    /**
     * Saved as the signed-in customer. Tests pass the same id to server and receipt calls so that
     * they match this login.
     */
    static final String CUSTOMER = "100001";
    static final String SUBSCRIPTION = "lonestar.sub.monthly.ed2";

    final Context context = RuntimeEnvironment.getApplication();
    final StubServer server;

    PurchaseFixture() throws IOException {
        File files = context.getFilesDir();
        SampleTitle.copy(Paths.get("stubs/title/lonestar.manifest"), new File(files, "lonestar.manifest").toPath());
        SampleTitle.copy(Paths.get("stubs/title/catalog/catalog.json"), new File(files, "catalog/catalog.json").toPath());
        // Clears the static title and catalog so a test never sees what an earlier test left
        // loaded. loadTitle sets the title again when a screen needs it.
        BaseActivity.title = null;
        BaseActivity.catalog = null;
        PrefUtils.setSkyscapeCustomerId(CUSTOMER);
        // Port 0 lets the server take any free port, which is read back through getPort on the
        // next line.
        server = StubServer.start(0);
        // Points the app's vendor calls at this server through the system property named by
        // VendorHosts.PROPERTY.
        System.setProperty(VendorHosts.PROPERTY, "http://127.0.0.1:" + server.getPort());
    }

    /** The title as the home screen loads it before a purchase screen opens. */
    void loadTitle() throws IOException {
        try (FileReader manifest = new FileReader(new File(context.getFilesDir(), "lonestar.manifest"))) {
            // Gson maps the manifest JSON straight onto Title. The try-with-resources block closes
            // the reader even if parsing throws.
            BaseActivity.title = new Gson().fromJson(manifest, Title.class);
        }
    }

    void stop() {
        server.stop();
        System.clearProperty(VendorHosts.PROPERTY);
    }

    /** True when a dialog with this message is showing. */
    static boolean showsDialog(String message) {
        // Walks every dialog shown so far but counts only one still showing, so a dismissed dialog
        // with the same text does not match.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs without the standard message view give null here and are skipped.
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Measures and lays out the view at a fixed 1080 by 1600, so a RecyclerView creates its child
     * views and getChildAt works in a test.
     */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1600);
    }
}
