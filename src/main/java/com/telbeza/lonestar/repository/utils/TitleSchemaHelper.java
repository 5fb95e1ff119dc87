package com.telbeza.lonestar.repository.utils;

import android.content.Context;

import java.io.File;

/**
 * Holds the folder and file names used for downloaded titles, the catalog, splash images and
 * notes, and builds absolute paths under the app's internal files directory.
 */
public class TitleSchemaHelper {

    public static final String VERIFICATION = "verification";
    public static final String STORAGE_LOC_FREE_CONTENT = "sample";
    public static final String LOCATION_ABOUT = "about";
    public static final String LOCATION_CONTENTS = "content";
    public static final String LOCATION_JSON = "meta";
    public static final String LOCATION_CATALOG = "catalog";
    public static final String LOCATION_VOUCHER_SPLASH = "splash";
    public static final String LOCATION_LOGO = "logo";
    public static final String LOCATION_HTML = "HTML";
    public static final String LOCATION_RECEIPTS = "Receipts";
    public static final String RESOURCES_FILE = "resources.json";
    public static final String TARGETS_FILE = "targets.json";
    public static final String MAIN_CONTENTS_FILE = "toc.json";
    public static final String INDEX_LIST_FILE = "indexlist.json";
    public static final String TOPIC_LIST_JSON = "tlist.json";
    public static final String CUSTOMER_INFO_FILE = "userData.json";
    public static final String USER_INFO_FILE = "modules.json";
    public static final String PURCHASE_INFO_FILE = "purchaseInformation.json";
    public static final String PROFESSION_JSON_FILE = "profession.json";
    public static final String SUFFIX_JSON = "json";
    public static final String POSTER_IMAGE = "PosterImage.png";
    public static final String ABOUT_FILE = "about.html";
    public static final String INAPP_INFO_FILE = "inapp_info.json";
    public static final String LICENSE_AGREEMENT_FILE = "lonestar_licenseagreement.htm";
    public static final String CATALOG_CONTENTS_FILE = "catalog.json";
    public static final String SPLASH_JSON_FILE = "splash.json";
    public static final String CATALOG_IMAGE_ZIP_MANIFEST_FILE = "Lonestar_catalog_images";
    public static final String ZIP_FILE_EXTENSION = ".zip";
    public static final String MANIFEST_FILE_EXTENSION = ".manifest";
    public static final String NOTES_EXTENSION = ".txt";
    public static final String VOICE_NOTES_EXTENSION = ".m4a";
    public static final String OUTER_LOCATION_NOTES = "LoneStar";
    public static final String INNER_LOCATION_NOTES = "Notes";
    public static final String NOTES_DISPLAY_NAME = "Notes";
    public static final String VOICE_NOTES_DISPLAY_NAME = "Voice Notes";
    public static final String FAVORITES_DISPLAY_NAME = "Favorites";
    public static final String FAVORITES_NOTES_DISPLAY_NAME = "Favorites & Notes";
    public static final String HISTORY_DISPLAY_NAME = "Recent Topics History";
    public static final String EXTENSION_TXT = ".txt";
    public static final String LOCATION_FILE = "file://";
    public static final String PROTOCOL_WEB = "http";

    public static final String VOUCHER_SPLASH_IMAGE_RESOLUTION_KEY = "splash_1X";
    public static final String VOUCHER_SPLASH_IMAGE_DURATION_KEY = "duration";
    public static final String VOUCHER_SPLASH_JSON_KEY_LAUNCH = "sp1";
    public static final String VOUCHER_ACTIVE_SPLASH_JSON_KEY_RESUME = "sp2";
    public static final String VOUCHER_INACTIVE_SPLASH_JSON_KEY_RESUME = "sp3";

    public static final String INDEX_TYPE_FLAT = "flat";
    public static final String INDEX_TYPE_HIERARCHICAL = "hierarchical";

    /**
     * Gets title store path.
     *
     * @param context                   the context
     * @param productID                 the product id
     * @param isAuthenticatedExperience the is authenticated experience
     * @return the title store path
     */
    public static String getTitleStorePath(Context context, String productID, boolean isAuthenticatedExperience) {
        // Authenticated titles each get their own folder named by product ID. Otherwise every
        // title shares the single "sample" folder and productID is ignored. With a files dir of
        // /data/x/files and product "ABC", this gives /data/x/files/ABC, or /data/x/files/sample.
        String title_location = isAuthenticatedExperience ? context.getFilesDir().toString() + File.separator + productID : context.getFilesDir().toString() + File.separator + STORAGE_LOC_FREE_CONTENT;
        return title_location;
    }

    /**
     * Check title exist in local boolean.
     *
     * @param context                   the context
     * @param productID                 the product id
     * @param unused                    the unused
     * @param isAuthenticatedExperience the is authenticated experience
     * @return the boolean
     */
    public static boolean checkTitleExistInLocal(Context context, String productID, String unused, boolean isAuthenticatedExperience) {
        // Only the title's top-level folder path is passed for the existence test. Nothing inside
        // the folder is looked at here.
        String title_location = getTitleStorePath(context, productID, isAuthenticatedExperience);

        boolean isItemExist = FileUtils.checkIfExist(title_location);

        return isItemExist;
    }

    /**
     * This method will return the manifest file path
     *
     * @return String:
     */
    public static String getTitleManifestStorePath(Context context) {
        // All catalog, splash, profession and notes paths hang off this root, so changing it moves
        // all of them at once.
        return context.getFilesDir().toString();
    }

    /**
     * Gets profession json file.
     *
     * @param context the context
     * @return the profession json file
     */
    public static String getProfessionJsonFile(Context context) {
        return getTitleManifestStorePath(context) + File.separator + PROFESSION_JSON_FILE;
    }

    /**
     * Gets catalog store path.
     *
     * @param context the context
     * @return the catalog store path
     */
    public static String getCatalogStorePath(Context context) {
        return getTitleManifestStorePath(context) + File.separator + LOCATION_CATALOG;
    }

    /**
     * Gets voucher splash store path.
     *
     * @param context the context
     * @return the voucher splash store path
     */
    public static String getVoucherSplashStorePath(Context context) {
        return getTitleManifestStorePath(context) + File.separator + LOCATION_VOUCHER_SPLASH;
    }

    /**
     * This method will return the stored location for notes for a given title.
     *
     * @param context   the context
     * @param productId the product id
     * @return the notes store path
     */

    public static String getNotesStorePath(Context context, String productId) {

        // Layout is <files>/LoneStar/<productId>/Notes. It has to stay in step with the
        // directories createNotesStorePath makes.
        return getTitleManifestStorePath(context) + File.separator + OUTER_LOCATION_NOTES + File.separator + productId + File.separator + INNER_LOCATION_NOTES;
    }


    /**
     * This method will create the stored location for notes for a given title.
     *
     * @param context   the context
     * @param productId the product id
     */

    public static void createNotesStorePath(Context context, String productId) {

        // File.mkdir creates a single level and fails if the parent is missing. So the three
        // levels are made outermost first, and reordering them would leave the deeper ones
        // uncreated. The mkdir results are not checked, so a failure here is silent.
        String parentItemLocation = getTitleManifestStorePath(context) + File.separator + OUTER_LOCATION_NOTES;
        File parentItem = new File(parentItemLocation);

        if (!(parentItem.exists())) {

            parentItem.mkdir();
        }

        String childLocation = getTitleManifestStorePath(context) + File.separator + OUTER_LOCATION_NOTES + File.separator + productId;
        File childItem = new File(childLocation);

        if (!(childItem.exists())) {
            childItem.mkdir();
        }


        // This must build the same path that getNotesStorePath returns, or notes get written where
        // they are never read.
        String grandChildLocation = getTitleManifestStorePath(context) + File.separator + OUTER_LOCATION_NOTES + File.separator + productId + File.separator + INNER_LOCATION_NOTES;
        File grandChildItem = new File(grandChildLocation);

        if (!(grandChildItem.exists())) {
            grandChildItem.mkdir();
        }


    }
}
