/*
 * Turns the on-disk layout of a title into objects and keeps the customer's receipt files. Every
 * reader builds a path from TitleSchemaHelper, reads the text through readText and parses it with
 * Gson or org.json. A missing file, an IO error and bad JSON all end as null or an empty list
 * rather than an exception, so callers test for null. The customer id and isPurchase choose
 * between the purchased and the sample store path. Nothing is cached: each call reads the disk
 * again.
 */
package com.telbeza.lonestar.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telbeza.lonestar.repository.models.Catalog;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.repository.models.Title;
import com.telbeza.lonestar.repository.models.Topic;
import com.telbeza.lonestar.repository.utils.FileUtils;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the downloaded title and the files stored beside it. A title edition named productId
 * ("<product key>.<edition>") lies in the store path that TitleSchemaHelper gives for the customer:
 * meta/indexlist.json lists its indices (each a file in meta/ read by Parser), meta/targets.json
 * maps target ids to topic pages under content/, and logo/ holds its logo. The title manifest lies
 * in the manifest store path, the catalog in catalog/, and each customer's receipts in
 * <customer id>/Receipts.
 */
public class SkyscapeTitleAPI {

    private static final String TAG = "SkyscapeTitleAPI";
    /**
     * The name given to receipts written by saveReceiptData; readers instead take the first file
     * of the folder in name order, whatever it is called.
     */
    private static final String RECEIPT_FILE = "receipt.json";
    /**
     * Keys of one entry in targets.json, which maps each target id to an object with these fields.
     */
    private static final String TARGET_URL = "url";
    private static final String TARGET_TITLE = "title";
    private static final String TARGET_HIDDEN_ID = "hiddenId";

    /**
     * Used for every store path lookup and for FileUtils.readFile.
     */
    private final Context mContext;

    public SkyscapeTitleAPI(Context context) {
        mContext = context;
    }

    /**
     * The title described by the manifest "<productKey>.manifest", or null when it is missing or
     * unreadable.
     */
    public Title getTitle(String productKey) {
        // The path joins the manifest store path with productKey and the manifest extension; Gson
        // parses the file straight into Title.
        return readJson(TitleSchemaHelper.getTitleManifestStorePath(mContext) + File.separator
                + productKey + TitleSchemaHelper.MANIFEST_FILE_EXTENSION, Title.class);
    }

    public Catalog getCatalog() {
        // Null when catalog.json has not been downloaded yet or does not parse.
        return readJson(TitleSchemaHelper.getCatalogStorePath(mContext) + File.separator
                + TitleSchemaHelper.CATALOG_CONTENTS_FILE, Catalog.class);
    }

    public boolean checkIfCatalogImagesAvailable() {
        // File.list returns null when the path is missing or is not a directory, so both cases
        // read as no images; an existing but empty folder also gives false.
        String[] images = new File(TitleSchemaHelper.getCatalogStorePath(mContext),
                TitleSchemaHelper.CATALOG_IMAGE_ZIP_MANIFEST_FILE).list();
        return images != null && images.length > 0;
    }

    /**
     * The edition's logo, or null when the edition has none.
     */
    public Bitmap getTitleLogoFromContents(String customerId, String productId, boolean isPurchase) {
        File logo = new File(getTitlePath(customerId, productId, isPurchase) + File.separator
                + TitleSchemaHelper.LOCATION_LOGO, TitleSchemaHelper.POSTER_IMAGE);
        // BitmapFactory.decodeFile can still return null for a file it cannot decode.
        return logo.exists() ? BitmapFactory.decodeFile(logo.getPath()) : null;
    }

    /**
     * The edition's indices in the order of indexlist.json, each with the path of its file. The
     * list is empty when the edition is not on disk.
     */
    public List<HierarchicalList> getHierarchicalList(String customerId, String productId, boolean isPurchase) {
        ArrayList<HierarchicalList> hierarchicalLists = new ArrayList<>();
        // Each index file name in indexlist.json is relative to this meta folder.
        String metaPath = getTitlePath(customerId, productId, isPurchase) + File.separator + TitleSchemaHelper.LOCATION_JSON;
        // Gson reads indexlist.json as a JSON array; a missing or bad file yields null, and so an
        // empty list.
        HierarchicalList[] indices = readJson(metaPath + File.separator + TitleSchemaHelper.INDEX_LIST_FILE, HierarchicalList[].class);
        if (indices != null) {
            for (HierarchicalList index : indices) {
                // The absolute path is set on each parsed entry, since the JSON carries only the
                // file name.
                index.setFilePath(metaPath + File.separator + index.getFileName());
                hierarchicalLists.add(index);
            }
        }
        return hierarchicalLists;
    }

    /**
     * The topic a target id of the edition points to, or null when targets.json does not name it.
     */
    public Topic getTopic(String customerId, String productId, String targetId, boolean isPurchase) {
        JSONObject targets = readTargets(customerId, productId, isPurchase);
        // A null targetId, an unreadable targets.json or an entry that is not an object all give
        // null.
        JSONObject target = targets == null || targetId == null ? null : targets.optJSONObject(targetId);
        return target == null ? null : toTopic(customerId, productId, isPurchase, targetId, target);
    }

    /**
     * The topic whose page is topicUrl, given relative to the content folder ("/HTML/a.htm"), or
     * null when no target points to that page.
     */
    public Topic getTopicFromTopicUrl(String customerId, String productId, String topicUrl, boolean isPurchase) {
        JSONObject targets = readTargets(customerId, productId, isPurchase);
        if (targets != null) {
            // A linear scan over every target id: the first entry whose url equals topicUrl
            // exactly, in the order the key iterator yields them, wins, so when two targets share
            // a page only one is returned.
            Iterator<String> targetIds = targets.keys();
            while (targetIds.hasNext()) {
                String targetId = targetIds.next();
                JSONObject target = targets.optJSONObject(targetId);
                if (target != null && target.optString(TARGET_URL).equals(topicUrl)) {
                    return toTopic(customerId, productId, isPurchase, targetId, target);
                }
            }
        }
        return null;
    }

    /**
     * The file URL of a page given relative to the edition's content folder, or null when the
     * page is not on disk (a topic left out of the sample).
     */
    public String getTopicURLFromContents(String customerId, String productId, String topicUrl, boolean isPurchase) {
        // topicUrl is appended without a separator, so it must begin with one.
        String topicPath = getContentPath(customerId, productId, isPurchase) + topicUrl;
        // The returned value is the LOCATION_FILE prefix followed by the absolute path, the same
        // form toTopic builds.
        return FileUtils.checkIfExist(topicPath) ? TitleSchemaHelper.LOCATION_FILE + topicPath : null;
    }

    public void deleteSampleContents() {
        // Deletes the whole sample store folder, the folder itself included.
        deleteRecursively(new File(TitleSchemaHelper.getTitleStorePath(mContext, null, false)));
    }

    /**
     * Deletes the purchased editions and their manifests of the customer. The receipts stay.
     */
    public void deleteFullContents(String customerId) {
        // listFiles gives null when the customer folder does not exist, and then nothing is
        // deleted.
        File[] contents = new File(TitleSchemaHelper.getTitleStorePath(mContext, customerId, true)).listFiles();
        if (contents != null) {
            for (File content : contents) {
                // The Receipts folder is skipped by name, so checkIfReceiptAvailable still holds
                // after the editions are gone.
                if (!content.getName().equals(TitleSchemaHelper.LOCATION_RECEIPTS)) {
                    deleteRecursively(content);
                }
            }
        }
    }

    /**
     * Moves a purchaser's folder (editions and receipts) from one customer id to another. The
     * sample is shared by all customers, so nothing moves for others.
     */
    public void moveContentsToAnotherFolder(String sourceUserID, String destinationUserID, boolean isPurchase) {
        if (!isPurchase) {
            return;
        }
        File source = new File(TitleSchemaHelper.getTitleStorePath(mContext, sourceUserID, true));
        File destination = new File(TitleSchemaHelper.getTitleStorePath(mContext, destinationUserID, true));
        File[] contents = source.listFiles();
        // A missing source folder, or a move onto the same folder, ends the call before anything
        // is created or deleted.
        if (contents == null || source.equals(destination)) {
            return;
        }
        // The destination must exist before renameTo can place entries in it.
        FileUtils.checkAndCreateDirectory(destination.getPath());
        for (File content : contents) {
            File target = new File(destination, content.getName());
            // An entry with the same name at the destination is removed first, because renameTo
            // does not replace a non-empty directory; the source copy wins.
            deleteRecursively(target);
            if (!content.renameTo(target)) {
                Log.e(TAG, "moveContentsToAnotherFolder: cannot move " + content);
            }
        }
        deleteRecursively(source);
    }

    /**
     * True when the customer's Receipts folder holds a receipt, as the download manager also
     * decides.
     */
    public boolean checkIfReceiptAvailable(String customerId) {
        return getReceiptFile(customerId) != null;
    }

    /**
     * Stores a store purchase (its JSON as the store reports it) as the customer's receipt.
     */
    public void saveReceiptData(String customerId, String receiptData) {
        String receiptsPath = getReceiptsPath(customerId);
        // The Receipts folder is created on the first save; later saves replace the earlier
        // receipt.json.
        FileUtils.checkAndCreateDirectory(receiptsPath);
        // receiptData must not be null, since writeFile calls getBytes on it; write errors are
        // only logged.
        writeFile(new File(receiptsPath, RECEIPT_FILE), receiptData);
    }

    public String getReceiptData(String customerId) {
        File receipt = getReceiptFile(customerId);
        // Reads whichever file getReceiptFile picks, which need not be receipt.json.
        return receipt == null ? null : readText(receipt.getPath());
    }

    /**
     * The purchased product id and its edition (the text after the last '.'), or nulls when the
     * receipt cannot be read.
     */
    public String[] getPurchaseDetailsFromReceipt(String customerId) {
        JSONObject receipt = readReceipt(customerId);
        String productId = null;
        if (receipt != null) {
            // A receipt may name one product under productId or several under productIds; the
            // single field wins, and from the array only the first entry is used.
            JSONArray productIds = receipt.optJSONArray("productIds");
            productId = receipt.has("productId") ? receipt.optString("productId")
                    : productIds != null ? productIds.optString(0, null) : null;
        }
        // lastIndexOf returns -1 when there is no dot, so the whole id becomes the edition; for
        // "abc.full" the index is 3 and the edition is "full".
        String edition = productId == null ? null : productId.substring(productId.lastIndexOf('.') + 1);
        return new String[]{productId, edition};
    }

    /**
     * The order id and the purchase time of the receipt, or nulls when it cannot be read.
     */
    public String[] getTransactionDetailsFromReceipt(String customerId) {
        JSONObject receipt = readReceipt(customerId);
        if (receipt == null) {
            return new String[]{null, null};
        }
        // A missing purchaseTime reads as 0 and formats as the epoch; the pattern uses the device
        // locale for the month name and the default time zone.
        String transactionDate = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault())
                .format(new Date(receipt.optLong("purchaseTime")));
        // optString with a null fallback keeps a missing orderId null instead of empty.
        return new String[]{receipt.optString("orderId", null), transactionDate};
    }

    /**
     * Keeps the store server's last receipt verification answer for the customer, for use when
     * offline.
     */
    public void saveReceiptVerificationAPIResponse(String customerId, String responseData) {
        // Verification answers sit in one folder under the manifest store path, one file per
        // customer, named by the customer id.
        String verificationPath = TitleSchemaHelper.getTitleManifestStorePath(mContext) + File.separator
                + TitleSchemaHelper.VERIFICATION;
        FileUtils.checkAndCreateDirectory(verificationPath);
        // Each save overwrites the customer's previous answer.
        writeFile(new File(verificationPath, customerId + "." + TitleSchemaHelper.SUFFIX_JSON), responseData);
    }

    public String getReceiptVerificationAPIResponse(String customerId) {
        // Null when nothing has been saved for this customer yet.
        return readText(TitleSchemaHelper.getTitleManifestStorePath(mContext) + File.separator
                + TitleSchemaHelper.VERIFICATION + File.separator + customerId + "." + TitleSchemaHelper.SUFFIX_JSON);
    }

    private String getTitlePath(String customerId, String productId, boolean isPurchase) {
        // Every per-edition path starts here: the customer's store path, purchased or sample, plus
        // the productId folder.
        return TitleSchemaHelper.getTitleStorePath(mContext, customerId, isPurchase) + File.separator + productId;
    }

    private String getContentPath(String customerId, String productId, boolean isPurchase) {
        return getTitlePath(customerId, productId, isPurchase) + File.separator + TitleSchemaHelper.LOCATION_CONTENTS;
    }

    private JSONObject readTargets(String customerId, String productId, boolean isPurchase) {
        // targets.json is read in full and parsed as one JSONObject on every getTopic and
        // getTopicFromTopicUrl call.
        String targets = readText(getTitlePath(customerId, productId, isPurchase) + File.separator
                + TitleSchemaHelper.LOCATION_JSON + File.separator + TitleSchemaHelper.TARGETS_FILE);
        try {
            return targets == null ? null : new JSONObject(targets);
        } catch (JSONException e) {
            Log.e(TAG, "readTargets: " + e);
            return null;
        }
    }

    private Topic toTopic(String customerId, String productId, boolean isPurchase, String targetId, JSONObject target) {
        // The topic URL is the file prefix, the content folder path and the target's relative url,
        // joined without a separator.
        String topicUrl = TitleSchemaHelper.LOCATION_FILE + getContentPath(customerId, productId, isPurchase)
                + target.optString(TARGET_URL);
        // A missing title or hiddenId falls back to null rather than an empty string.
        return new Topic(targetId, target.optString(TARGET_TITLE, null), topicUrl, target.optString(TARGET_HIDDEN_ID, null));
    }

    private String getReceiptsPath(String customerId) {
        // Receipts live inside the purchaser's store path, which is why deleteFullContents must
        // step around them and moveContentsToAnotherFolder carries them along.
        return TitleSchemaHelper.getTitleStorePath(mContext, customerId, true) + File.separator
                + TitleSchemaHelper.LOCATION_RECEIPTS;
    }

    private File getReceiptFile(String customerId) {
        File[] receipts = new File(getReceiptsPath(customerId)).listFiles();
        if (receipts == null || receipts.length == 0) {
            return null;
        }
        // Files are sorted by path, so the same receipt is picked on every call when several
        // exist.
        Arrays.sort(receipts);
        return receipts[0];
    }

    private JSONObject readReceipt(String customerId) {
        // Goes through getReceiptData, so it parses the same file that getReceiptFile selects.
        String receipt = getReceiptData(customerId);
        try {
            return receipt == null ? null : new JSONObject(receipt);
        } catch (JSONException e) {
            Log.e(TAG, "readReceipt: " + e);
            return null;
        }
    }

    private <T> T readJson(String path, Class<T> type) {
        String json = readText(path);
        try {
            // A new Gson is made per call; JsonParseException also covers syntax errors, which are
            // logged and turned into null.
            return json == null ? null : new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            Log.e(TAG, "readJson " + path + ": " + e);
            return null;
        }
    }

    private String readText(String path) {
        // A missing file returns null without logging, so absence is not treated as an error.
        if (!FileUtils.checkIfExist(path)) {
            return null;
        }
        try {
            return FileUtils.readFile(mContext, path);
        } catch (IOException e) {
            Log.e(TAG, "readText " + path + ": " + e);
            return null;
        }
    }

    private static void writeFile(File file, String text) {
        // FileOutputStream truncates an existing file, and try-with-resources closes it even when
        // the write fails.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "writeFile " + file + ": " + e);
        }
    }

    static void deleteRecursively(File file) {
        // listFiles is null for plain files and missing paths, so the recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children go first because File.delete fails on a non-empty directory; its result is
        // ignored, and a missing path does nothing.
        file.delete();
    }
}
