package com.telbeza.lonestar.util;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telbeza.lonestar.StandaloneApplication;
import com.telbeza.lonestar.models.DownloadEntity;
import com.telbeza.lonestar.models.HistoryItem;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * This class will have a collection of all method related to shared preference.
 */
public class PrefUtils {

	/**
	 * All values live in the app's default shared preferences, so each key string is the stored
	 * name on the device. Changing a string here makes previously saved values unreachable and the
	 * getter falls back to its default. Every setter uses apply(), which updates the in-memory
	 * values at once but writes to disk in the background, so a getter called right after a setter
	 * already sees the new value.
	 */
	private static final String PREF_TITLE_LOGO = "pref_title_logo";
	private static final String PREF_NAVIGATED_FROM_HIERARCHICAL_LIST = "pref_is_navigated_from_hierarchical_list";
	private static final String PREF_INFO = "pref_info";
	private static final String PREF_SECTION_TITLE = "pref_section_title";
	private static final String PREF_SECTION_DETAIL_TITLE = "pref_section_detail_title";
	private static final String PREF_VIDEO = "pref_video";
	private static final String PREF_MENU = "pref_menu";
	private static final String PREF_SML_INSTALLED = "pref_sml_installed";
	private static final String PREF_SKYSCAPE_USERNAME = "pref_skyscape_username";
	private static final String PREF_SKYSCAPE_CUSTOMERID = "pref_skyscape_customerid";
	private static final String PREF_SKYSCAPE_ACCOUNT_LINK = "pref_skyscape_account_link";
	private static final String PREF_DEVICE_ID = "pref_device_id";
	private static final String PREF_LAST_SELECTED_INDEX = "pref_last_selected_index";
	private static final String PREF_PURCHASE_ATTEMPTED = "pref_purchase_attempted";
	private static final String PREF_HISTORY_ITEMS = "pref_history_items";
	private static final String PREF_FAVORITE_TOPICS = "pref_favorite_topics";
	private static final String PREF_CATALOG_UPDATE_DATETIME = "pref_catalog_update_datetime";
	private static final String PREF_TOPIC_WEBVIEW_FONT_SIZE = "pref_topic_webview_font_size";
	private static final String PREF_SEARCH_IN_TOPIC_HISTORY = "pref_search_in_topic_history";
	private static final String PREF_RECEIPT_AVAILABLE = "pref_receipt_available";
	private static final String PREF_SERIAL_NUMBER_AVAILABLE = "pref_serial_number_available";
	private static final String PREF_VOUCHER_BASED_PURCHASE = "pref_voucher_based_purchase";
	private static final String PREF_PURCHASED_EDITION = "pref_purchased_edition";
	private static final String PREF_DO_NOT_SHOW_CUSTOM_VOUCHER_SPLASH = "pref_do_not_show_custom_voucher_splash";
	private static final String PREF_PURCHASE_CONTENT_TAP_COUNT = "pref_purchase_content_tap_count";
	private static final String PREF_EULA_SHOWN = "pref_eula_shown";
	private static final String PREF_DEFAULT_VOUCHER_DAYS = "pref_default_voucher_days";
	private static final String PREF_PURCHASED_PRODUCT_ID = "pref_purchased_product_id";
	private static final String PREF_PURCHASED_TRANSACTION_ID = "pref_purchased_transaction_id";
	private static final String PREF_PURCHASED_TRANSACTION_DATE = "pref_purchased_transaction_date";
	private static final String PREF_BACKUP_PROGRESS = "pref_backup_progress";
	private static final String PREF_RESTORE_PROGRESS = "pref_restore_progress";
	private static final String PREF_UPDATE_DIALOG_SHOWN = "pref_update_dialog_shown";
	private static final String PREF_CURRENT_DOWNLOADENTITY = "pref_current_downloadentity";
	private static final String PREF_TOPIC_COUNT = "pref_topic_count";
	private static final String PREF_LAST_ASKED_RATE_APP_DATE = "pref_last_asked_rate_app_date";
	private static final String PREF_RATE_APP_DO_NOT_ASK = "pref_rate_app_do_not_ask";
	private static final String PREF_TO_SHOW_RATE_THE_APP = "pref_to_show_rate_the_app";
	private static final String PREF_IS_INAPP_OR_SUBSCRIPTION_PURCHASED_EXPIRED = "pref_is_inapp_or_subscription_purchased_expired";
	private static final String PREF_RENEW_SUBSCRIPTION_OR_PURCHASE_MESSAGE = "pref_renew_subscription_or_purchase_message";
	private static final String PREF_IS_SUBSCRIPTION_PURCHASED_EXPIRED = "pref_is_subscription_purchased_expired";
	private static final String PREF_QUERIOUS_QUERY_FREE_ATTEMPT_COUNT = "pref_querious_query_free_attempt_count";
	private static final String PREF_AUDIO_BOOK_PROGRESS = "pref_audio_book_progress";
	private static final String PREF_ADDVERTISING_ID = "pref_addvertising_id";
	private static final String PERMISSION_FOR_NOTIFICATION_ALERT = "permission_for_notification_alert";

	/**
	 * 
	 * <p>
	 * This method will return whether title logo is shown ot not.
	 * </p>
	 * 
	 * @return {@link Boolean}
	 */
	public static Boolean isTitleLogoToolTipShown() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// Reads false until markTitleLogoTipShown has run once; after that it stays true, because
		// nothing in this class writes false to this key.
		return sharedPreferences.getBoolean(PREF_TITLE_LOGO, false);
	}

	/**
	 * <p>
	 * This method will mark the title logo tool tip as shown.
	 * </p>
	 * 
	 * @param saved
	 *            unused; the tool tip is always marked as shown.
	 */
	public static void markTitleLogoTipShown(Boolean saved) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREF_TITLE_LOGO, true);
		editor.apply();
	}

	/**
	 * <p>
	 * This method will check whether the type is passed from host activity or
	 * child activity.
	 * </p>
	 * 
	 * @return {@link Boolean}
	 */
	public static Boolean isNavigatedFromHierarchicalList() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		return sharedPreferences.getBoolean(PREF_NAVIGATED_FROM_HIERARCHICAL_LIST, false);
	}

	/**
	 * Unlike the tool tip markers, this stores the argument as given, so passing false clears the
	 * flag. It stays stored across restarts until overwritten.
	 */
	public static void markNavigatedFromHierarchicalList(Boolean saved) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREF_NAVIGATED_FROM_HIERARCHICAL_LIST, saved);
		editor.apply();
	}

	/**
	 * Check whether we should show notification alert dialog asking permission
	 *
	 * @return True if we should show alert, False otherwise.
	 */
	public static Boolean shouldShowNotificationAlert() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// The default is true, so the alert counts as pending on a fresh install until
		// markPermissionOfNotificationAlert(false) is called.
		return sharedPreferences.getBoolean(PERMISSION_FOR_NOTIFICATION_ALERT, true);
	}

	/**
	 * Set whether we should show alert while getting permission or not for using notification or ignoring it.
	 * @param saved True if we should show alert. False if we shouldn't show alert
	 */
	public static void markPermissionOfNotificationAlert(Boolean saved){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(PERMISSION_FOR_NOTIFICATION_ALERT, saved);
		editor.apply();
	}

	/**
	 * <p>
	 * This method will return whether to display info tool tip or not.
	 * </p>
	 * 
	 * @return {@link Boolean}
	 */
	public static Boolean isInfoToolTipShown() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		return sharedPreferences.getBoolean(PREF_INFO, false);
	}

	/**
	 * <p>
	 * This method will mark the info tool tip as shown.
	 * </p>
	 * 
	 * @param saved
	 *            unused; the tool tip is always marked as shown.
	 */
	public static void markInfoToolTipShown(Boolean saved) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREF_INFO, true);
		editor.apply();
	}

	/**
	 * <p>
	 * This method will return whether to display section title tool tip or not.
	 * </p>
	 * 
	 * @return {@link Boolean}
	 */
	public static Boolean isSectionTitleToolTipShown() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		return sharedPreferences.getBoolean(PREF_SECTION_TITLE, false);
	}

	/**
	 * <p>
	 * This method will mark the section title tool tip as shown.
	 * </p>
	 * 
	 * @param saved
	 *            unused; the tool tip is always marked as shown.
	 */
	public static void markSectionTitleToolTipShown(Boolean saved) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREF_SECTION_TITLE, true);
		editor.apply();
	}

	/**
	 * <p>
	 * This method will return whether to display section detail title tool tip
	 * or not.
	 * </p>
	 * 
	 * @return {@link Boolean}
	 */
	public static Boolean isSectionDetailTitleToolTipShown() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		return sharedPreferences.getBoolean(PREF_SECTION_DETAIL_TITLE, false);
	}

	/**
	 * <p>
	 * This method will mark the section detail title tool tip as shown.
	 * </p>
	 * 
	 * @param saved
	 *            unused; the tool tip is always marked as shown.
	 */
	public static void markSectionDetailTitleToolTipShown(Boolean saved) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREF_SECTION_DETAIL_TITLE, true);
		editor.apply();
	}

	/**
	 * <p>
	 * This method will return whether to display video tool tip or not.
	 * </p>
	 * 
	 * @return {@link Boolean}
	 */
	public static Boolean isVideoToolTipShown() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		return sharedPreferences.getBoolean(PREF_VIDEO, false);
	}

	/**
	 * <p>
	 * This method will mark the video tool tip as shown.
	 * </p>
	 * 
	 * @param saved
	 *            unused; the tool tip is always marked as shown.
	 */
	public static void markVideoToolTipShown(Boolean saved) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREF_VIDEO, true);
		editor.apply();
	}

	/**
	 * <p>
	 * This method will return whether to display menu tool tip or not.
	 * </p>
	 * 
	 * @return {@link Boolean}
	 */
	public static Boolean isMenuToolTipShown() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		return sharedPreferences.getBoolean(PREF_MENU, false);
	}

	/**
	 * <p>
	 * This method will mark the menu tool tip as shown.
	 * </p>
	 * 
	 * @param saved
	 *            unused; the tool tip is always marked as shown.
	 */
	public static void markMenuToolTipShown(Boolean saved) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREF_MENU, true);
		editor.apply();
	}

	/**
	 * <p>
	 * This method will return whether SML app is installed or not.
	 * </p>
	 * 
	 * @return {@link Boolean}
	 */
	public static Boolean isSMLAppInstalled() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// Reads false until markSMLAppInstallStatus stores a value. This is the last stored value,
		// not a live check of the device.
		return sharedPreferences.getBoolean(PREF_SML_INSTALLED, false);
	}

	/**
	 * <p>
	 * This method will set whether SML app is installed or not.
	 * </p>
	 * 
	 * @param saved
	 *            indicates whether SML App is installed or not.
	 */
	public static void markSMLAppInstallStatus(Boolean saved) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREF_SML_INSTALLED, saved);
		editor.apply();

	}

	/**
	 * This method will return the user name, or "anonymous" if none is saved.
	 * 
	 * @return String
	 * */
	public static String getSkyscapeUserName() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// The default is the literal "anonymous", so a caller cannot tell an unset name from one
		// saved as "anonymous".
		return sharedPreferences.getString(PREF_SKYSCAPE_USERNAME, "anonymous");
	}

	/**
	 * This method will set the user name.
	 * 
	 * @param userName
	 *            indicates the name of the user.
	 * */
	public static void setSkyscapeUserName(String userName) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putString(PREF_SKYSCAPE_USERNAME, userName);
		edit.apply();

	}

	/**
	 * This method will get the user customer id.
	 * 
	 * @return String
	 * */
	public static String getSkyscapeCustomerId() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// Also defaults to "anonymous". getAudioBookProgress and saveAudioBookProgress build their
		// keys from this value, so progress saved before a customer id is set is filed under
		// "anonymous".
		return sharedPreferences.getString(PREF_SKYSCAPE_CUSTOMERID, "anonymous");
	}

	/**
	 * This method will set user customer id.
	 * 
	 * @param customerid
	 *            indicates customer id of the user.
	 * */
	public static void setSkyscapeCustomerId(String customerid) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putString(PREF_SKYSCAPE_CUSTOMERID, customerid);
		edit.apply();
	}

	/**
	 * <p>
	 * This method will return whether custom voucher is linked to skyscape
	 * account or not.
	 * </p>
	 * 
	 * @return {@link Boolean}
	 */
	public static Boolean isSkyscapeAccountLinked() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		return sharedPreferences.getBoolean(PREF_SKYSCAPE_ACCOUNT_LINK, false);
	}

	/**
	 * <p>
	 * This method will set whether custom voucher is linked to skyscape account
	 * or not.
	 * </p>
	 * 
	 * @param saved
	 *            indicates whether voucher account is linked with skyscape or
	 *            not.
	 */
	public static void markSkyscapeAccountLinkStatus(Boolean saved) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREF_SKYSCAPE_ACCOUNT_LINK, saved);
		editor.apply();

	}

	/**
	 * <p>
	 * This method will return saved device id.
	 * </p>
	 * 
	 * @return String
	 */
	public static String getSavedDeviceId() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// Returns null when no device id was ever saved. Callers must handle null before using the
		// value.
		return sharedPreferences.getString(PREF_DEVICE_ID, null);
	}

	/**
	 * <p>
	 * This method will save the device id.
	 * </p>
	 * 
	 * @param deviceId
	 *            indicates the id of the device.
	 */
	public static void saveDeviceId(String deviceId) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putString(PREF_DEVICE_ID, deviceId);
		editor.apply();

	}

	/**
	 * <p>
	 * This method will return the last selected section index.
	 * </p>
	 * 
	 * @return {@link Integer }
	 */
	public static int getLastSelectedIndex() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// -1 means no index has been saved yet, so it is not a valid position.
		return sharedPreferences.getInt(PREF_LAST_SELECTED_INDEX, -1);
	}

	/**
	 * <p>
	 * This method will set the last selected section index.
	 * </p>
	 * 
	 * @param index
	 *            indicates the last selected index.
	 */
	public static void setLastSelectedIndex(int index) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putInt(PREF_LAST_SELECTED_INDEX, index);
		editor.apply();

	}

	/**
	 * <p>
	 * This method will return whether purchase is attempted or not.
	 * </p>
	 * 
	 * @return {@link Boolean}
	 * */
	public static Boolean isPurchaseAttempted() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		return sharedPreferences.getBoolean(PREF_PURCHASE_ATTEMPTED, false);
	}

	/**
	 * <p>
	 * This method will set whether the purchase action is attempted.
	 * </p>
	 * 
	 * @param attempted
	 *            indicates whether purchase is attempted or not
	 */
	public static void markPurchaseAttempted(Boolean attempted) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREF_PURCHASE_ATTEMPTED, attempted);
		editor.apply();
	}

	/**
	 * <p>
	 * This method will return the history table items.
	 * </p>
	 * 
	 * @return HistoryItem[]
	 */
	public static HistoryItem[] getHistoryTableItems() {
		// Returns null, not an empty array, when nothing was saved. Gson maps a null string to
		// null, and a stored "null" string (written when null was saved) also reads back as null.
		// A stored string that is not valid JSON for HistoryItem[] makes fromJson throw.
		String historyItemsString;

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		historyItemsString = sharedPreferences.getString(PREF_HISTORY_ITEMS, null);

		Gson gson = new GsonBuilder().create();
		HistoryItem[] historyItems = gson.fromJson(historyItemsString, HistoryItem[].class);
		return historyItems;
	}

	/**
	 * This method is used to save the history table Items into preference
	 * </p>
	 * 
	 * @param historyItemsArray
	 *            items of history table.
	 * */
	public static void saveHistoryTableItems(HistoryItem[] historyItemsArray) {
		String historyItemsString;

		// The whole array is replaced on each save. A null array is written as the text "null",
		// which getHistoryTableItems turns back into null.
		Gson gson = new GsonBuilder().create();
		historyItemsString = gson.toJson(historyItemsArray);

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putString(PREF_HISTORY_ITEMS, historyItemsString);
		editor.apply();
	}

	/**
	 * This method is used to get the favorite Topics from preference
	 * </p>
	 * 
	 * @return HistoryItem[]
	 */
	public static HistoryItem[] getFavoriteTopics() {
		// Favorites are stored with the same HistoryItem[] shape as history but under their own
		// key. The null and bad-JSON behaviour matches getHistoryTableItems.
		String favoriteTopicsString;
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		favoriteTopicsString = sharedPreferences.getString(PREF_FAVORITE_TOPICS, null);

		Gson gson = new GsonBuilder().create();
		HistoryItem[] favoriteTopics = gson.fromJson(favoriteTopicsString, HistoryItem[].class);
		return favoriteTopics;

	}

	/**
	 * This method is used to save the favorite Topics into preference
	 * </p>
	 * 
	 * @param favoriteTopics
	 *            favorites
	 */
	public static void saveFavoriteTopics(HistoryItem[] favoriteTopics) {
		String favoriteString;

		// As with history, this overwrites the whole list. Saving null stores "null", which reads
		// back as null.
		Gson gson = new GsonBuilder().create();
		favoriteString = gson.toJson(favoriteTopics);

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putString(PREF_FAVORITE_TOPICS, favoriteString);
		editor.apply();

	}

	/**
	 * This method is used to get the catalog database last updated date from
	 * cache.
	 * 
	 * @return string.
	 * */
	public static String getCatalogLastUpdated() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// Returns the string "0" when no update time has been cached, so callers comparing against
		// it see the oldest possible value. The value is kept as text; this class does no parsing.
		return sharedPreferences.getString(PREF_CATALOG_UPDATE_DATETIME, "0");
	}

	/**
	 * This method is used to cache the catalog database last updated date.
	 * 
	 * @param updateTime
	 *            indicates the updated time of catalog.
	 * */
	public static void setCatalogLastUpdated(String updateTime) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putString(PREF_CATALOG_UPDATE_DATETIME, updateTime);
		editor.apply();
	}

	/**
	 * <p>
	 * This method will return the font size of webview.
	 * </p>
	 * 
	 * @return {@link Integer}
	 */
	public static int getTopicWebViewFontSize() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// 0 means no font size was saved. Callers must treat 0 as "use the default" rather than as
		// a real size.
		return sharedPreferences.getInt(PREF_TOPIC_WEBVIEW_FONT_SIZE, 0);
	}

	/**
	 * <p>
	 * This method will set the font size of webview.
	 * </p>
	 * 
	 * @param fontSize
	 *            indicates the size in integer.
	 */
	public static void setTopicWebViewFontSize(int fontSize) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putInt(PREF_TOPIC_WEBVIEW_FONT_SIZE, fontSize);
		editor.apply();
	}

	/**
	 * This method will return the list of search string.
	 * 
	 * @return {@link Set<String>}
	 * */
	public static Set<String> getSearchHistory() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// Returns an empty set when nothing is stored. The set returned for a stored key belongs
		// to the preferences object and must not be changed in place. Copy it into a new set,
		// change the copy, and pass the copy to saveSearchHistory.
		return sharedPreferences.getStringSet(PREF_SEARCH_IN_TOPIC_HISTORY, new HashSet<String>());
	}

	/**
	 * This method will set the list of search string.
	 * 
	 * @param searchHistory
	 *            indicates all previous search string.
	 * */
	public static void saveSearchHistory(Set<String> searchHistory) {
		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = defaultSharedPreferences.edit();
		// Stores the set as given. A set's order is not kept, and duplicate strings collapse into
		// one entry.
		edit.putStringSet(PREF_SEARCH_IN_TOPIC_HISTORY, searchHistory);
		edit.apply();
	}

	/**
	 * This method will return whether receipt is available or not.
	 * 
	 * @return {@link Boolean}
	 * */
	public static Boolean isReceiptAvailable() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		return sharedPreferences.getBoolean(PREF_RECEIPT_AVAILABLE, false);
	}

	/**
	 * This method will set whether the receipt is available or not.
	 * 
	 * @param saved
	 *            indicates whether reciept is available or not.
	 * */
	public static void markReceiptAvailable(Boolean saved) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putBoolean(PREF_RECEIPT_AVAILABLE, saved);
		edit.apply();
	}

	/**
	 * This method will check whether the serial number for voucher is available
	 * or not.
	 * 
	 * @return {@link Boolean}
	 * */
	public static Boolean isSerialNumberAvailable() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// Reads false until markSerialNumberAvailable stores a value.
		return sharedPreferences.getBoolean(PREF_SERIAL_NUMBER_AVAILABLE, false);
	}

	/**
	 * This method will set whether the serial number is available or not.
	 * 
	 * @param brandingEnabled
	 *            indicates whether the serial number is available or not.
	 * */
	public static void markSerialNumberAvailable(Boolean brandingEnabled) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		// The argument is written under the serial-number key whatever its name says.
		edit.putBoolean(PREF_SERIAL_NUMBER_AVAILABLE, brandingEnabled);
		edit.apply();
	}

	/**
	 * This method will check whether the app purchase is voucher based
	 * purchase.
	 * 
	 * @return {@link Boolean}
	 * */
	public static Boolean isVoucherBasedPurchase() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		return sharedPreferences.getBoolean(PREF_VOUCHER_BASED_PURCHASE, false);
	}

	/**
	 * This method will set whether the purchase mode is voucher based or not.
	 * 
	 * @param voucherBasedPurchase
	 *            indicate whether the purchase done is voucher
	 *            based or voucher login.
	 * */
	public static void markVoucherBasedPurchase(Boolean voucherBasedPurchase) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putBoolean(PREF_VOUCHER_BASED_PURCHASE, voucherBasedPurchase);
		edit.apply();
	}

	public static String getPurchasedEdition() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// Returns null when no edition has been stored. The same null default applies to the
		// product id, transaction id and transaction date below.
		return sharedPreferences.getString(PREF_PURCHASED_EDITION, null);
	}

	public static void setPurchasedEdition(String purchasedEdition) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putString(PREF_PURCHASED_EDITION, purchasedEdition);
		edit.apply();
	}

	public static String getPurchasedProductId() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		return sharedPreferences.getString(PREF_PURCHASED_PRODUCT_ID, null);
	}

	public static void setPurchasedProductId(String purchasedProductId) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putString(PREF_PURCHASED_PRODUCT_ID, purchasedProductId);
		edit.apply();
	}

	public static String getPurchasedTransactionId() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		return sharedPreferences.getString(PREF_PURCHASED_TRANSACTION_ID, null);
	}

	public static void setPurchasedTransactionId(String purchasedTransactionId) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putString(PREF_PURCHASED_TRANSACTION_ID, purchasedTransactionId);
		edit.apply();
	}

	public static String getPurchasedTransactionDate() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// The transaction date is kept exactly as the caller's string, with no parsing or format
		// check here.
		return sharedPreferences.getString(PREF_PURCHASED_TRANSACTION_DATE, null);
	}

	public static void setPurchasedTransactionDate(String purchasedTransactionDate) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putString(PREF_PURCHASED_TRANSACTION_DATE, purchasedTransactionDate);
		edit.apply();
	}

	public static Boolean getDoNotShowCustomVoucherSplashPreference() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// Reads false until the user opts out, so the splash is shown by default.
		return sharedPreferences.getBoolean(PREF_DO_NOT_SHOW_CUSTOM_VOUCHER_SPLASH, false);

	}

	public static void setDoNotShowCustomVoucherSplashPreference(Boolean yes) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putBoolean(PREF_DO_NOT_SHOW_CUSTOM_VOUCHER_SPLASH, yes);
		edit.apply();

	}

	public static int getPurchaseContentTapCountPreference() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// 0 when no tap has been counted yet. The caller does the counting and stores the new
		// total with setPurchaseContentTapCountPreference.
		return sharedPreferences.getInt(PREF_PURCHASE_CONTENT_TAP_COUNT, 0);
	}

	public static void setPurchaseContentTapCountPreference(int count) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putInt(PREF_PURCHASE_CONTENT_TAP_COUNT, count);
		edit.apply();
	}

	public static Boolean isEulaAccepted() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// Acceptance is stored under the key string "pref_eula_shown". It reads false until
		// markEulaAccepted(true) is called.
		return sharedPreferences.getBoolean(PREF_EULA_SHOWN, false);
	}

	public static void markEulaAccepted(Boolean saved) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putBoolean(PREF_EULA_SHOWN, saved);
		edit.apply();
	}

	public static int getPrefDefaultVoucherDays() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// 0 when no default voucher period has been stored.
		return sharedPreferences.getInt(PREF_DEFAULT_VOUCHER_DAYS, 0);

	}

	public static void setPrefDefaultVoucherDays(int days) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putInt(PREF_DEFAULT_VOUCHER_DAYS, days);
		edit.apply();

	}

	public static Boolean isBackupInProgress() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// This flag is persisted, so it survives the process ending. If a backup stops before
		// markBackupInProgress(false) runs, it keeps reading true until reset.
		return sharedPreferences.getBoolean(PREF_BACKUP_PROGRESS, false);
	}

	public static void markBackupInProgress(Boolean inProgress) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putBoolean(PREF_BACKUP_PROGRESS, inProgress);
		edit.apply();
	}

	public static Boolean isRestoreInProgress() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// Persisted like the backup flag. A restore that ends early leaves this true until
		// markRestoreInProgress(false) is called.
		return sharedPreferences.getBoolean(PREF_RESTORE_PROGRESS, false);
	}

	public static void markRestoreInProgress(Boolean inProgress) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putBoolean(PREF_RESTORE_PROGRESS, inProgress);
		edit.apply();
	}

	/**
	 * Package-private and inverted: returns true on a fresh install and keeps returning true until
	 * setPrefUpdateDialogShown(true) is stored.
	 */
	static boolean isNotUpdateDialogShown() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		return !sharedPreferences.getBoolean(PREF_UPDATE_DIALOG_SHOWN, false);
	}

	public static void setPrefUpdateDialogShown(boolean shown) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putBoolean(PREF_UPDATE_DIALOG_SHOWN, shown);
		edit.apply();
	}

	/**
	 * The stored key name is the upper-case string itself, unlike the lower-case "pref_" keys
	 * above, so it must stay exactly as written.
	 */
	private static final String PREF_INDICES_AVAILABLE = "PREF_INDICES_AVAILABLE";

	public static boolean getIndicesAvailable() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		return sharedPreferences.getBoolean(PREF_INDICES_AVAILABLE, false);
	}

	public static void setIndicesAvailable(boolean indicesAvailable) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putBoolean(PREF_INDICES_AVAILABLE, indicesAvailable);
		edit.apply();
	}

	/**
	 * Returns null when no entity is stored, or after setCurrentDownloadEntity(null). A stored
	 * string that does not match DownloadEntity makes fromJson throw.
	 */
	public static DownloadEntity getCurrentDownloadEntity() {
		String currentDownloadEntityString;

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		currentDownloadEntityString = sharedPreferences.getString(PREF_CURRENT_DOWNLOADENTITY, null);

		Gson gson = new GsonBuilder().create();
		DownloadEntity downloadEntity = gson.fromJson(currentDownloadEntityString, DownloadEntity.class);
		return downloadEntity;
	}

	/**
	 * Passing null stores the text "null", which getCurrentDownloadEntity reads back as null. This
	 * is how the current entity is cleared.
	 */
	public static void setCurrentDownloadEntity(DownloadEntity currentDownloadEntity) {
		String currentDownloadEntityString;

		Gson gson = new GsonBuilder().create();
		currentDownloadEntityString = gson.toJson(currentDownloadEntity);

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putString(PREF_CURRENT_DOWNLOADENTITY, currentDownloadEntityString);
		editor.apply();
	}

	public static int getTopicCount() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// 0 until any topic has been counted.
		return sharedPreferences.getInt(PREF_TOPIC_COUNT, 0);
	}

	public static void setTopicCount(int topicCount) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putInt(PREF_TOPIC_COUNT, topicCount);
		editor.apply();
	}

	/**
	 * Read-then-write: for example, a stored 3 becomes 4. Consecutive calls on one thread each see
	 * the previous increment, because apply() updates memory immediately. There is no upper bound.
	 * At Integer.MAX_VALUE the next call wraps the stored value to Integer.MIN_VALUE.
	 */
	public static void increaseTopicCount() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		int topicCount = getTopicCount();

		Editor editor = sharedPreferences.edit();
		editor.putInt(PREF_TOPIC_COUNT, topicCount + 1);
		editor.apply();
	}

	public static Date getLastAskedRateAppDate() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());

		// When the app has never asked, this is 0, so the Date is the epoch and any elapsed-time
		// check treats the last request as very old.
		long lastAskedTime = sharedPreferences.getLong(PREF_LAST_ASKED_RATE_APP_DATE, 0);

		return new Date(lastAskedTime);
	}

	/**
	 * The time is stored as milliseconds since the epoch, the unit the Date(long) in
	 * getLastAskedRateAppDate expects.
	 */
	public static void setLastAskedRateAppDate(long time) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor editor = sharedPreferences.edit();
		editor.putLong(PREF_LAST_ASKED_RATE_APP_DATE, time);
		editor.apply();
	}

	public static boolean isRateAppDoNotAskSet() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// Once stored as true, this stays set until markRateAppDoNotAsk(false) is called.
		return sharedPreferences.getBoolean(PREF_RATE_APP_DO_NOT_ASK, false);
	}

	public static void markRateAppDoNotAsk(Boolean yes) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putBoolean(PREF_RATE_APP_DO_NOT_ASK, yes);
		edit.apply();
	}

	public static void setToShowRateTheApp(boolean yes) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putBoolean(PREF_TO_SHOW_RATE_THE_APP, yes);
		edit.apply();
	}

	public static boolean toShowRateTheApp() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// Reads false until setToShowRateTheApp(true) is stored.
		return sharedPreferences.getBoolean(PREF_TO_SHOW_RATE_THE_APP, false);
	}

	public static boolean isInAppOrSubscriptionPurchasedExpired() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// This flag and PREF_IS_SUBSCRIPTION_PURCHASED_EXPIRED are separate keys. Setting one
		// never changes the other.
		return sharedPreferences.getBoolean(PREF_IS_INAPP_OR_SUBSCRIPTION_PURCHASED_EXPIRED, false);
	}

	public static void markInAppOrSubscriptionPurchasedExpired(Boolean yes) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putBoolean(PREF_IS_INAPP_OR_SUBSCRIPTION_PURCHASED_EXPIRED, yes);
		edit.apply();
	}

	public static String getRenewSubscriptionOrPurchaseMessage() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		// Returns an empty string, not null, when no message is stored.
		return sharedPreferences.getString(PREF_RENEW_SUBSCRIPTION_OR_PURCHASE_MESSAGE, "");
	}

	public static void setRenewSubscriptionOrPurchaseMessage(String message) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putString(PREF_RENEW_SUBSCRIPTION_OR_PURCHASE_MESSAGE, message);
		edit.apply();
	}

	public static boolean isSubscriptionPurchasedExpired() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		return sharedPreferences.getBoolean(PREF_IS_SUBSCRIPTION_PURCHASED_EXPIRED, false);
	}

	public static void markSubscriptionPurchasedExpired(Boolean yes) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putBoolean(PREF_IS_SUBSCRIPTION_PURCHASED_EXPIRED, yes);
		edit.apply();
	}

	/**
	 * Both keys are upper-case literal strings and are stored exactly as written.
	 */
	private static final String PREF_IS_FROM_WELCOME = "PREF_IS_FROM_WELCOME";
	private static final String PREF_IS_FROM_PURCHASE = "PREF_IS_FROM_PURCHASE";

	/**
	 * The value is persisted, so it stays true across restarts until it is explicitly set back to
	 * false.
	 */
	public static void setIsFromWelcomeScreen(boolean yes) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putBoolean(PREF_IS_FROM_WELCOME, yes);
		edit.apply();
	}

	public static boolean isFromWelcomeScreen() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		return sharedPreferences.getBoolean(PREF_IS_FROM_WELCOME, false);
	}

	/**
	 * Persisted like the welcome-screen flag, so it stays true until reset with false.
	 */
	public static void setIsFromPurchaseScreen(boolean yes) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putBoolean(PREF_IS_FROM_PURCHASE, yes);
		edit.apply();
	}

	public static boolean isFromPurchaseScreen() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		return sharedPreferences.getBoolean(PREF_IS_FROM_PURCHASE, false);
	}

	/**
	 * Each customer id has its own counter under the key base + "_" + customerId. For example, id
	 * "42" uses "pref_querious_query_free_attempt_count_42". A new id starts at 0. A null id is
	 * concatenated as "null" and shares the "..._null" counter.
	 */
	public static int getQueriousQueryFreeAttemptCount(String customerId) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		return sharedPreferences.getInt(PREF_QUERIOUS_QUERY_FREE_ATTEMPT_COUNT + "_" + customerId, 0);
	}

	/**
	 * The key is built the same way as in the getter, so the two must always agree on the "_"
	 * separator and argument order.
	 */
	public static void setQueriousQueryFreeAttemptCount(int queryCount, String customerId) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putInt(PREF_QUERIOUS_QUERY_FREE_ATTEMPT_COUNT + "_" + customerId, queryCount);
		edit.apply();
	}

	/**
	 * -1 means no progress was saved, which keeps it distinct from a saved position of 0. The key
	 * also includes the current customer id. For example, id "anonymous" and audio "a1" give
	 * "pref_audio_book_progress_anonymous_a1". Changing the customer id therefore hides progress
	 * saved under the old id.
	 */
	public static long getAudioBookProgress(String audioId) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());

		return sharedPreferences.getLong(PREF_AUDIO_BOOK_PROGRESS + "_" + getSkyscapeCustomerId() + "_" + audioId,
				-1);
	}

	/**
	 * The key must match getAudioBookProgress exactly. It reads the customer id at call time, so
	 * saving after the id changes stores progress under the new id.
	 */
	public static void saveAudioBookProgress(String audioId, long progress) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putLong(PREF_AUDIO_BOOK_PROGRESS + "_" + getSkyscapeCustomerId() + "_" + audioId, progress);
		edit.apply();
	}

	public static String getAddvertisingId() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());

		// Returns null when no id has been stored.
		return sharedPreferences.getString(PREF_ADDVERTISING_ID, null);
	}

	public static void storeAddvertisingID(String addvertisingId) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putString(PREF_ADDVERTISING_ID, addvertisingId);
		edit.apply();

	}
	/**
	 * These keys carry no "pref_" prefix. They are stored exactly as written.
	 */
	private static final String CUSTOMER_FIRST_NAME = "customer_first_name";
	private static final String CUSTOMER_LAST_NAME = "customer_last_name";
	private static final String CUSTOMER_PROFESSION = "customer_profession";


	public static void setFirstName(String firstname) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putString(CUSTOMER_FIRST_NAME, firstname);
		edit.apply();
	}

	public static void setLastName(String lastname) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putString(CUSTOMER_LAST_NAME, lastname);
		edit.apply();
	}

	public static void setCustomerProfession(String profession) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
		Editor edit = sharedPreferences.edit();
		edit.putString(CUSTOMER_PROFESSION, profession);
		edit.apply();
	}

	public static String getFirstName() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());

		// Returns null when no first name is stored. The last-name and profession getters below
		// return null in the same case.
		return sharedPreferences.getString(CUSTOMER_FIRST_NAME, null);
	}

	public static String getLastName() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());

		return sharedPreferences.getString(CUSTOMER_LAST_NAME, null);
	}

	public static String getCustomerProfession() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());

		return sharedPreferences.getString(CUSTOMER_PROFESSION, null);
	}
}
