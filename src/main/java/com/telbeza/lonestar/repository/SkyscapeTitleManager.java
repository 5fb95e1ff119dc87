/*
 * This class has two roles. Instances hand out a SkyscapeTitleAPI: connect posts a runnable to the
 * main looper that creates it and calls back, disconnect cancels or drops it, and isConnected and
 * getTitleManager read the same field. The static methods each start a plain thread that fetches
 * over HTTP through fetch or post, writes with save into TitleSchemaHelper paths, and reports
 * through broadcast, which posts back to the main thread. Update checks compare a downloaded
 * manifest with a value or file kept locally before fetching the larger file.
 */
package com.telbeza.lonestar.repository;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.telbeza.lonestar.activities.ErrorCode;
import com.telbeza.lonestar.api.VendorHosts;
import com.telbeza.lonestar.api.WebServiceManager;
import com.telbeza.lonestar.models.CustomerData;
import com.telbeza.lonestar.repository.models.User;
import com.telbeza.lonestar.repository.receiver.CatalogUpdateReceiver;
import com.telbeza.lonestar.repository.receiver.SNOrVoucherAvailabilityReceiver;
import com.telbeza.lonestar.repository.receiver.UserInfoReceiver;
import com.telbeza.lonestar.repository.utils.FileUtils;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;
import com.telbeza.lonestar.repository.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * The app's connection to its title service, which runs in process: connect hands out a
 * SkyscapeTitleAPI on the main thread. The static calls fetch the files kept beside the title
 * (catalog, catalog images, voucher splash, licence agreement, user info) and ask the store server
 * for serial numbers and vouchers, each on its own thread; their results reach the receivers in
 * repository.receiver.
 */
public class SkyscapeTitleManager {

    private static final String TAG = "SkyscapeTitleManager";
    /**
     * The base for every download; toUrl also resolves relative voucher paths against it.
     */
    private static final String CONTENT_BASE_URL = "https://downloads.example/download/ota/lonestar/";
    /**
     * Catalog files sit one folder below the content base, in the catalog location.
     */
    private static final String CATALOG_BASE_URL = CONTENT_BASE_URL + TitleSchemaHelper.LOCATION_CATALOG + "/";
    /**
     * The endpoint that receives the serial-number and voucher request as a JSON POST.
     */
    private static final String SN_OR_VOUCHER_URL = "https://storeapi.vendor.example/api/snorvoucher/";

    private final Context mContext;
    /**
     * Bound to the main looper, so the connect runnable always runs on the main thread, whatever
     * thread called connect.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so that disconnect can remove the runnable if it has not run yet.
     */
    private Runnable mPendingConnection;
    /**
     * Null until the posted runnable runs, and null again after disconnect; isConnected reads it.
     */
    private SkyscapeTitleAPI mTitleAPI;

    public SkyscapeTitleManager(Context context) {
        // The application context is kept so that a manager held across screens does not hold an
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Calls onConnected on the main thread after the caller's current work, never from inside
     * connect.
     */
    public void connect(ConnectionCallback callback) {
        mPendingConnection = () -> {
            // A new SkyscapeTitleAPI is made on each connect; it only wraps the context, so no
            // state carries over.
            mTitleAPI = new SkyscapeTitleAPI(mContext);
            callback.onConnected();
        };
        mHandler.post(mPendingConnection);
    }

    /**
     * Drops the connection, or a connection still pending. Like unbinding a service, it does not
     * call onDisconnected.
     */
    public void disconnect() {
        if (mPendingConnection != null) {
            mHandler.removeCallbacks(mPendingConnection);
        }
        // getTitleManager returns null from here on, so callers must check isConnected first.
        mTitleAPI = null;
    }

    public boolean isConnected() {
        return mTitleAPI != null;
    }

    public SkyscapeTitleAPI getTitleManager() {
        return mTitleAPI;
    }

    /**
     * Fetches the licence agreement into the manifest store path.
     */
    public static void downloadLicenseFile(Context context) {
        // Runs the blocking overload on a new thread; its returned path is not used.
        new Thread(() -> downloadLicenseFile(new File(TitleSchemaHelper.getTitleManifestStorePath(context),
                TitleSchemaHelper.LICENSE_AGREEMENT_FILE).getPath())).start();
    }

    /** Downloads the licence agreement into savePath on the calling thread: savePath, or null when that failed. */
    public static String downloadLicenseFile(String savePath) {
        byte[] license = fetch(CONTENT_BASE_URL + TitleSchemaHelper.LICENSE_AGREEMENT_FILE);
        // The save is tried only when the fetch returned bytes, and null is returned for either
        // failure.
        return license != null && save(license, new File(savePath)) ? savePath : null;
    }

    /**
     * Fetches catalog.json when there is none yet or when the server's catalog manifest holds a
     * later yyyyMMddHHmmss time than catalogVersion, then tells the CatalogUpdateReceiver.
     */
    public static void downloadOrUpdateCatalogContents(Context context, String catalogVersion) {
        new Thread(() -> {
            // catalogFile is only tested for existence here; the server version is compared with
            // catalogVersion.
            File catalogFile = new File(TitleSchemaHelper.getCatalogStorePath(context), TitleSchemaHelper.CATALOG_CONTENTS_FILE);
            // The catalog manifest holds the version text that isLater parses as a number.
            byte[] serverVersion = fetch(CATALOG_BASE_URL + TitleSchemaHelper.LOCATION_CATALOG + TitleSchemaHelper.MANIFEST_FILE_EXTENSION);
            // Worked cases: with no local catalog the file is always fetched; with a local catalog
            // and the manifest unreachable, nothing changes; with catalogVersion null, isLater
            // catches the NullPointerException and returns true, so the catalog is fetched again.
            if (catalogFile.exists() && (serverVersion == null || !isLater(new String(serverVersion, StandardCharsets.UTF_8), catalogVersion))) {
                return;
            }
            byte[] catalog = fetch(CATALOG_BASE_URL + TitleSchemaHelper.CATALOG_CONTENTS_FILE);
            // The receiver is told only when a new catalog was written; catalogVersion is not
            // stored here.
            if (catalog != null && save(catalog, catalogFile)) {
                broadcast(context, new Intent(CatalogUpdateReceiver.ACTION_CATALOG_UPDATED));
            }
        }).start();
    }

    /**
     * Fetches the catalog posters (a zip of the Lonestar_catalog_images folder) when the server's
     * images manifest differs from the one kept.
     */
    public static void downloadOrUpdateCatalogImages(Context context) {
        new Thread(() -> {
            // The same name gives the manifest and zip on the server and the manifest and zip kept
            // in the catalog folder.
            String name = TitleSchemaHelper.CATALOG_IMAGE_ZIP_MANIFEST_FILE;
            updateFromZip(context, CATALOG_BASE_URL + name + TitleSchemaHelper.MANIFEST_FILE_EXTENSION,
                    CATALOG_BASE_URL + name + TitleSchemaHelper.ZIP_FILE_EXTENSION,
                    new File(TitleSchemaHelper.getCatalogStorePath(context)), name);
        }).start();
    }

    /**
     * Fetches a voucher's splash files (splash.json and its images) into splash/<voucherCode>
     * when the voucher's manifest differs from the one kept. The paths are URLs, or paths under
     * the download server.
     */
    public static void downloadOrUpdateVoucherSplashImages(Context context, String voucherCode, String voucherManifestFilePath, String voucherZipFilePath) {
        // Each voucher unpacks into its own folder named by voucherCode, and the manifest kept
        // there is named after voucherCode with the manifest extension.
        new Thread(() -> updateFromZip(context, toUrl(voucherManifestFilePath), toUrl(voucherZipFilePath),
                new File(TitleSchemaHelper.getVoucherSplashStorePath(context), voucherCode), voucherCode)).start();
    }

    /**
     * Fetches the customer's profile, keeps it in the user info file for SkyscapeUserManager and
     * tells the UserInfoReceiver. Nothing is fetched for the anonymous customer.
     */
    public static void fetchUserInfoFromServer(Context context, String customerId, String emailAddress, String anonymousCustomerId) {
        // Checked on the calling thread, so no thread starts for a null or anonymous id.
        if (customerId == null || customerId.equals(anonymousCustomerId)) {
            return;
        }
        new Thread(() -> {
            try {
                // execute is a blocking Retrofit call, which is why it runs on this thread.
                Response<CustomerData> response = WebServiceManager.getINSTANCE().getCustomerData(customerId).execute();
                CustomerData customerData = response.body();
                if (response.isSuccessful() && customerData != null) {
                    // Only the first name, last name and profession are kept.
                    User user = new User(customerData.getFirstName(), customerData.getLastName(), customerData.getProfession());
                    save(new Gson().toJson(user).getBytes(StandardCharsets.UTF_8),
                            new File(TitleSchemaHelper.getTitleManifestStorePath(context), TitleSchemaHelper.USER_INFO_FILE));
                    broadcast(context, new Intent(UserInfoReceiver.ACTION_USER_INFO_FETCHED));
                }
            } catch (IOException | RuntimeException e) {
                // RuntimeException is caught too, so a failure in the call or in Gson is logged
                // instead of ending the process through an uncaught exception.
                Log.e(TAG, "fetchUserInfoFromServer: " + e);
            }
        }).start();
    }

    /**
     * Asks the store server which serial number or voucher the customer holds, or redeems
     * voucherCode when it is not empty. A successful answer is kept as purchaseInformation.json;
     * every answer goes to the SNOrVoucherAvailabilityReceiver.
     */
    public static void apiCallForSNOrVoucherAvailability(Context context, String productKey, String customerId, String userName,
                                                         String androidId, String inAppProductId, ArrayList<String> inAppProductList,
                                                         String voucherCode, String orientation, String modelName, String manufacturer) {
        new Thread(() -> {
            try {
                // org.json's put removes the key for a null value, so null arguments are left out
                // of the request body rather than sent as null.
                JSONObject request = new JSONObject()
                        .put("ProductKey", productKey)
                        .put("CustomerID", customerId)
                        .put("UserName", userName)
                        .put("DeviceCode", androidId)
                        .put("InAppProductId", inAppProductId)
                        .put("InAppProductIds", new JSONArray(inAppProductList))
                        .put("VoucherCode", voucherCode)
                        .put("DeviceType", orientation)
                        .put("Model", modelName)
                        .put("Manufacturer", manufacturer);
                // post throws IOException on a network failure, which lands in the catch below; a
                // non-2xx answer returns null and ends the thread without a broadcast.
                String answer = post(SN_OR_VOUCHER_URL, request.toString());
                if (answer == null) {
                    return;
                }
                // A missing ErrorCode defaults to -1; an answer that is not JSON throws
                // JSONException, so it is logged and not broadcast.
                if (new JSONObject(answer).optInt("ErrorCode", -1) == ErrorCode.SUCCESS.value) {
                    save(answer.getBytes(StandardCharsets.UTF_8),
                            new File(TitleSchemaHelper.getTitleManifestStorePath(context), TitleSchemaHelper.PURCHASE_INFO_FILE));
                }
                // The raw answer text travels in the extra for the receiver to parse.
                broadcast(context, new Intent(SNOrVoucherAvailabilityReceiver.ACTION_SN_OR_VOUCHER_AVAILABILITY)
                        .putExtra(SNOrVoucherAvailabilityReceiver.EXTRA_SN_OR_VOUCHER_DATA, answer));
            } catch (JSONException | IOException e) {
                Log.e(TAG, "apiCallForSNOrVoucherAvailability: " + e);
            }
        }).start();
    }

    /**
     * Unzips zipUrl into targetDir when the text at manifestUrl differs from the manifest kept
     * there as <name>.manifest, which is then updated.
     */
    private static void updateFromZip(Context context, String manifestUrl, String zipUrl, File targetDir, String name) {
        // The manifest and the zip are kept inside targetDir, next to the unpacked files.
        File localManifest = new File(targetDir, name + TitleSchemaHelper.MANIFEST_FILE_EXTENSION);
        byte[] manifest = fetch(manifestUrl);
        // Compared as exact text, so any change on the server, even whitespace, triggers a
        // download; if the server manifest cannot be fetched, nothing happens even when no local
        // copy exists.
        if (manifest == null || (localManifest.exists() && new String(manifest, StandardCharsets.UTF_8).equals(readText(context, localManifest)))) {
            return;
        }
        File zip = new File(targetDir, name + TitleSchemaHelper.ZIP_FILE_EXTENSION);
        byte[] zipData = fetch(zipUrl);
        // save creates targetDir when it is missing, through the parent of the zip file.
        if (zipData != null && save(zipData, zip)) {
            try {
                ZipUtils.unzip(context, zip.getPath(), targetDir.getPath());
                // The manifest is written only after unzip succeeds, so a failed unzip is retried
                // on the next call.
                save(manifest, localManifest);
            } catch (IOException e) {
                Log.e(TAG, "updateFromZip " + zipUrl + ": " + e);
            }
            // The zip is removed whether or not the unzip succeeded.
            FileUtils.deleteFile(zip.getPath());
        }
    }

    /**
     * GETs a file through WebServiceManager; null unless the server answers 2xx.
     */
    private static byte[] fetch(String url) {
        url = VendorHosts.url(url);
        // The URL is split at its last slash into a base and a file name; for a/b/c.json that
        // gives a/b/ and c.json.
        int nameStart = url.lastIndexOf('/') + 1;
        Response<ResponseBody> response = WebServiceManager.getINSTANCE()
                .downloadManifestAPITask(url.substring(0, nameStart), url.substring(nameStart));
        try {
            ResponseBody body = response == null ? null : response.body();
            // The whole body is read into memory.
            return response != null && response.isSuccessful() && body != null ? body.bytes() : null;
        } catch (IOException e) {
            Log.e(TAG, "fetch " + url + ": " + e);
            return null;
        }
    }

    /**
     * POSTs JSON with OkHttp, the client WebServiceManager's Retrofit calls use; the answer's text,
     * or null unless the server answers 2xx.
     */
    private static String post(String url, String json) throws IOException {
        Request request = new Request.Builder().url(VendorHosts.url(url))
                .post(RequestBody.create(json, MediaType.get("application/json; charset=utf-8"))).build();
        // A new OkHttpClient is made per call; try-with-resources closes the response and its
        // body.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            return response.isSuccessful() && body != null ? body.string() : null;
        }
    }

    private static boolean save(byte[] data, File file) {
        // The parent directory is created first, so callers need not prepare folders.
        FileUtils.checkAndCreateDirectory(file.getParent());
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // Any existing file is overwritten; failures are logged and reported as false.
            outputStream.write(data);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "save " + file + ": " + e);
            return false;
        }
    }

    private static String readText(Context context, File file) {
        try {
            return FileUtils.readFile(context, file.getPath());
        } catch (IOException e) {
            // An unreadable manifest counts as different, which forces a download.
            return null;
        }
    }

    /**
     * Compares two yyyyMMddHHmmss times; an unreadable one counts as later.
     */
    private static boolean isLater(String serverVersion, String localVersion) {
        try {
            // Both sides are trimmed and parsed as long, so trailing newlines in the manifest do
            // not matter; for example, a server value of 2 against a local 1 is later, and equal
            // values are not.
            return Long.parseLong(serverVersion.trim()) > Long.parseLong(localVersion.trim());
        } catch (NumberFormatException | NullPointerException e) {
            // Returning true here means an unreadable version leads to a fresh download rather
            // than keeping a stale catalog.
            return true;
        }
    }

    private static String toUrl(String path) {
        // For a voucher path such as a/b.zip, the result is the content base followed by a/b.zip.
        return path.startsWith(TitleSchemaHelper.PROTOCOL_WEB) ? path : CONTENT_BASE_URL + path;
    }

    /** Sent from the main thread, so a screen whose onCreate started the fetch has registered its receivers (onResume). */
    private static void broadcast(Context context, Intent intent) {
        // setPackage limits delivery to this app's own receivers; a new Handler is made for each
        // call.
        new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(intent.setPackage(context.getPackageName())));
    }
}
