/*
 * Static helpers shared across screens: stored history and favorites lists kept through PrefUtils,
 * file-extension to MIME lookup, launching browser and media intents, toast and menu-icon display
 * tweaks, and feature flags read from the static BaseActivity.title. History and favorites use a
 * read-modify-write pattern. Each call loads the whole array from PrefUtils, edits an ArrayList
 * copy matched by topic title, and saves the whole array back. Every title-dependent check returns
 * false while BaseActivity.title is null.
 */
package com.telbeza.lonestar.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.drawable.DrawableCompat;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.downloadManager.SkyscapeDownloadManager;
import com.telbeza.lonestar.managers.DataManager;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AppUtils {

	/**
	 * Keys are lower-case extensions that include the leading dot, the same form mapToMime
	 * extracts, so lookups are case-sensitive.
	 */
	private static Map<String, String> mimeMapping;
	static {
		mimeMapping = new HashMap<String, String>();
		mimeMapping.put(".3gp", "video/3gpp");
		mimeMapping.put(".3gpp", "video/3gpp");
		mimeMapping.put(".mp4", "video/mp4");
		mimeMapping.put(".3g2", "video/3gpp2");
		mimeMapping.put(".3gp2", "video/3gpp2");
		mimeMapping.put(".asf", "video/x-ms-asf");
		mimeMapping.put(".asx", "video/x-ms-asf");
		mimeMapping.put(".avi", "video/avi");
		mimeMapping.put(".dv", "video/x-dv");
		mimeMapping.put(".m1v", "video/mpeg");
		mimeMapping.put(".m2v", "video/mpeg");
		mimeMapping.put(".mod", "video/mpeg");
		mimeMapping.put(".mp2", "video/mpeg");
		mimeMapping.put(".mp2v", "video/mpeg");
		mimeMapping.put(".mpv2", "video/mpeg");
		mimeMapping.put(".mpa", "video/mpeg");
		mimeMapping.put(".mpe", "video/mpeg");
		mimeMapping.put(".mpeg", "video/mpeg");
		mimeMapping.put(".mpg", "video/mpeg");
		mimeMapping.put(".m4v", "video/x-m4v");
		mimeMapping.put(".mov", "video/quicktime");
		mimeMapping.put(".movie", "video/quicktime");
		mimeMapping.put(".mqv", "video/quicktime");
		mimeMapping.put(".qt", "video/quicktime");
		mimeMapping.put(".wm", "video/x-ms-wm");
		mimeMapping.put(".wmv", "video/x-ms-wmv");
		mimeMapping.put(".wmx", "video/x-ms-wmx");
		mimeMapping.put(".wvx", "video/x-ms-wvx");

		mimeMapping.put(".mp3", "audio/mpeg");
		mimeMapping.put(".wav", "audio/x-wav");

		mimeMapping.put(".pdf","application/pdf");
	}

	/**
	 * To check if Service is running.
	 * 
	 * @return true if running.
	 */
	public static boolean isServiceRunning() {
		// A fresh manager is built on each call. Only a status equal to
		// DownloadManager.STATUS_RUNNING gives true, so pending, paused, failed or successful
		// downloads all give false.
		SkyscapeDownloadManager downloadManager = new SkyscapeDownloadManager();
		int status = downloadManager.checkDownloadStatus();
		if (status == DownloadManager.STATUS_RUNNING) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the device's ANDROID_ID string from Settings.Secure through the context's content
	 * resolver.
	 */
	public static String getSecureAndroidId(Context mContext) {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Will show Toast for the given duration.
	 * 
	 * @param context
	 * @param toastDurationInMilliSeconds
	 * @param msg
	 */
	public static void showToastWithDuration(final Activity context, int toastDurationInMilliSeconds, String msg) {

		// A toast alone lasts at most LENGTH_LONG. The timer below shows the same toast again
		// every 1000 ms so it stays visible, then cancels it when the duration ends. For 5000 ms
		// it is shown at the start and on each tick, then cancelled at about 5 s.
		final Toast mToastToShow = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		CountDownTimer toastCountDown = new CountDownTimer(toastDurationInMilliSeconds, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				mToastToShow.show();
			}

			@Override
			public void onFinish() {
				mToastToShow.cancel();
			}
		};

		// Show the toast and starts the countdown
		mToastToShow.show();
		toastCountDown.start();
	}

	public static HistoryItem[] getItemsInHistoryTable() {
		return PrefUtils.getHistoryTableItems();
	}

	/**
	 * Puts item at the front of the stored history. Any entry with an exactly equal topic title is
	 * removed first, so each title appears once. For example, history [A, B, C] with B pushed
	 * becomes [B, A, C].
	 */
	public static void pushHistoryTableItemLIFO(HistoryItem item) {

		HistoryItem[] items = PrefUtils.getHistoryTableItems();
		ArrayList<HistoryItem> arrayList;
		if (items != null && items.length > 0) {
			arrayList = new ArrayList<>(Arrays.asList(items));
		} else {
			arrayList = new ArrayList<>();
		}

		int index = -1;
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				HistoryItem historyItem = items[i];
				if (historyItem.getTopicTitle().equals(item.getTopicTitle())) {
					index = i;
					break;
				}
			}
		}

		if (index != -1) {
			arrayList.remove(index);
		}

		arrayList.add(0, item);

		// Only one item is added per call, so dropping the single last entry keeps a list that was
		// within 1000 at that cap. A full list of 1000 that gets a new title grows to 1001 and
		// then loses its oldest, last item.
		if (arrayList.size() > 1000)
			arrayList.remove(arrayList.size() - 1);

		HistoryItem[] tempItems = new HistoryItem[arrayList.size()];
		tempItems = arrayList.toArray(tempItems);
		PrefUtils.saveHistoryTableItems(tempItems);
	}

	/**
	 * Does nothing when activeActivity is null. If no app handles the browsable VIEW intent, the
	 * failure is only logged and the user sees nothing.
	 */
	public static void openInExternalBrowser(String url, Activity activeActivity) {

		if (activeActivity == null)
			return;

		Uri uri = Uri.parse(url);
		Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW, uri);
		openBrowserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		try {

			activeActivity.startActivity(openBrowserIntent);

		} catch (ActivityNotFoundException ex) {
			Log.w("AppUtils", "openInExternalBrowser():" + ex.getMessage());
		}
	}

	public static void openInExternalMediaApp(String url, Activity activeActivity, String mime) {

		if (activeActivity == null)
			return;

		// A null mime, such as mapToMime returns for an unknown extension, shows the
		// playback-failure alert instead of launching anything.
		if (activeActivity == null || mime == null) {
			DialogUtils.alert(activeActivity, activeActivity.getResources().getString(R.string.msg_media_play_fail),
					null);
			return;
		}

		Intent openMediaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// setDataAndType sets the URI and MIME type together, so activity resolution can match
		// apps by type, for example video/mp4.
		openMediaIntent.setDataAndType(Uri.parse(url), mime);

		// Any launch exception, not only a missing handler, shows the same failure alert.
		try {
			activeActivity.startActivity(openMediaIntent);
		} catch (Exception ex) {
			DialogUtils.alert(activeActivity, activeActivity.getResources().getString(R.string.msg_media_play_fail),
					null);
		}
	}

	/**
	 * Takes the text from the last dot to the end as the key. '/sdcard/clip.mp4' gives '.mp4' and
	 * then 'video/mp4'. 'clip.MP4' gives null, and so does a path with no dot. A dot only in a
	 * directory name also fails, since 'a.b/clip' looks up '.b/clip'.
	 */
	public static String mapToMime(String filepath) {
		int dotIndex = filepath.lastIndexOf('.');
		String mime = null;
		if (dotIndex >= 0 && mimeMapping != null) {
			mime = mimeMapping.get(filepath.substring(dotIndex));
		}
		return mime;
	}

	/**
	 * Compares trimmed titles, so ' Heart ' matches 'Heart'. Any exception, such as a null stored
	 * array or a null topicTitle, is swallowed and the result is false.
	 */
	public static boolean checkIfTopicIsFavorite(String topicTitle) {
		boolean favorited = false;
		HistoryItem[] items = PrefUtils.getFavoriteTopics();
		try {
			for (int i = 0; i < items.length; i++) {
				HistoryItem element = items[i];
				if (topicTitle.trim().equals(element.getTopicTitle().trim())) {
					favorited = true;
					break;
				}
			}
		} catch (Exception e) {

		}

		return favorited;
	}

	/**
	 * Appends item to the end of the stored favorites unless an entry with an exactly equal title
	 * already exists, in which case nothing is saved. Unlike checkIfTopicIsFavorite, titles are
	 * not trimmed here.
	 */
	public static void addTopicToFavorites(HistoryItem item) {
		HistoryItem[] items = PrefUtils.getFavoriteTopics();
		ArrayList<HistoryItem> arrayList = new ArrayList<>();
		int index = -1;

		try {
			if (items.length > 0) {
				arrayList = new ArrayList<>(Arrays.asList(items));
			}
			for (int i = 0; i < items.length; i++) {
				HistoryItem historyItem = items[i];
				if (historyItem.getTopicTitle().equals(item.getTopicTitle())) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				return;
			}
		} catch (Exception exception) {

		}

		// If items is null, items.length throws and the empty catch falls through, so item is
		// saved as the only favorite.
		arrayList.add(item);
		HistoryItem[] tempItems = new HistoryItem[arrayList.size()];
		tempItems = arrayList.toArray(tempItems);
		PrefUtils.saveFavoriteTopics(tempItems);

	}

    /**
     * Removes the first entry whose title exactly equals item's title and saves only when one was
     * found. Any exception, including one from a null stored array, leaves storage unchanged.
     */
    public static void removeTopicFromFavorites(HistoryItem item) {

        HistoryItem[] items = PrefUtils.getFavoriteTopics();
        ArrayList<HistoryItem> arrayList = new ArrayList<>();

        try {
            if (items.length > 0) {
                arrayList = new ArrayList<>(Arrays.asList(items));
            }

            int indexToRemove = -1;

            // Find matching favorite
            for (int i = 0; i < items.length; i++) {
                if (items[i].getTopicTitle().equals(item.getTopicTitle())) {
                    indexToRemove = i;
                    break;
                }
            }

            if (indexToRemove != -1) {
                arrayList.remove(indexToRemove);
                HistoryItem[] tempItems = new HistoryItem[arrayList.size()];
                tempItems = arrayList.toArray(tempItems);
                PrefUtils.saveFavoriteTopics(tempItems);
            }
        } catch (Exception e) {

        }
    }


	/**
	 * color is a color resource id resolved through the context. Wrapping the icon with
	 * DrawableCompat lets the tint apply across platform versions.
	 */
	public static void tintMenuIcon(Context context, MenuItem item, int color) {
		final Drawable drawable = DrawableCompat.wrap(item.getIcon());
		DrawableCompat.setTint(drawable, context.getResources().getColor(color));
		item.setIcon(drawable);
	}

	/**
	 * Checks if Index list exists in Title store for current title.
	 * 
	 */
	public static boolean checkIfIndexListExists(Context mContext) {

		// The edition folder is productKey + '.' + suffix. The suffix is the purchased edition for
		// a purchasing user and the title's sample value otherwise. The file checked is
		// storePath/edition/LOCATION_JSON/INDEX_LIST_FILE. The result is false when no title is
		// loaded or the file is absent.
		String productKey = mContext.getResources().getString(R.string.product_key_name);
		final String customerId = PrefUtils.getSkyscapeCustomerId();
		// isPurchased also chooses which store root TitleSchemaHelper returns, so purchased and
		// sample index lists are looked for in different places.
		Boolean isPurchased = DataManager.getInstance(mContext).isPurchasedUser();
		File indexFile = null;
		if (BaseActivity.title != null) {
			String edition;
			if (isPurchased)
				edition = productKey + "." + PrefUtils.getPurchasedEdition();
			else {
				edition = productKey + "." + BaseActivity.title.getSample();
			}

			// Store path of the current titles index list.
			String filePath = TitleSchemaHelper.getTitleStorePath(mContext, customerId, isPurchased) + File.separator + edition
					+ File.separator + TitleSchemaHelper.LOCATION_JSON + File.separator + TitleSchemaHelper.INDEX_LIST_FILE;

			// Any exception while building or checking the file is logged and treated as no index
			// list.
			try {
				indexFile = new File(filePath);
				if (indexFile.exists()) {
					return true;
				}
			} catch (Exception e) {
				Log.e("TAG", "Error in reading: " + e.getLocalizedMessage());
			}
		}
		return false;
	}

    public static void switchPasswordVisibility(AppCompatEditText editText, boolean showPassword){
        // Swapping the transformation method can move the cursor, so the selection is saved first
        // and restored afterward.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        editText.setTransformationMethod(showPassword ? null : new PasswordTransformationMethod());
        editText.setSelection(start, end);
    }

    /**
     * This and the flag methods that follow each read one setting of the current
     * BaseActivity.title and report false when none is loaded.
     */
    public static boolean isCommunityEnabledForTitle(){
        if(BaseActivity.title != null){
            return (BaseActivity.title.isShowCommunity()) ? true : false;
        }
	    return false;
    }

    public static boolean isAudioBookForTitle(){
	    if(BaseActivity.title != null){
		    return (BaseActivity.title.isAudioBook());
	    }
	    return false;
    }

    public static boolean isQueriousAIEnabledForTitle(Context context){
		if(BaseActivity.title != null){
			return (BaseActivity.title.isQueriousAIEnabledForTitle()) ? true : false;
		}
		return false;
	}

	public static boolean nurseBeatsEnabledForThisTitle(Context context){
		if(BaseActivity.title != null){
			return BaseActivity.title.ismShowNurseBeats();
		}
		return false;
	}
	public static boolean disableInAppPurchases(){
		if(BaseActivity.title != null){
			return BaseActivity.title.getmDisableInAppPurchases();
		}
		return false;
	}

	public static  boolean isDrugShortageEnabledForTitle(){
		if(BaseActivity.title != null){
			return BaseActivity.title.ismShowDrugShortageOption();
		}
		return false;
	}

	/**
	 * Compares the free-query count stored for the customer id with the title's allowance. With an
	 * allowance of 3, a count of 3 gives true and a count of 2 gives false. An allowance of 0 is
	 * exceeded by any count.
	 */
	public static boolean isQueriousAIQueryAttemptsExceeded(Context context){
		if(BaseActivity.title != null){
			int count = PrefUtils.getQueriousQueryFreeAttemptCount(PrefUtils.getSkyscapeCustomerId());
			Log.d("AppUtils", "QueriousAIQueryAttempt: Count : "+count + ": "+BaseActivity.title.getQueriousAIQueryFreeAttempts());
			return (count >= BaseActivity.title.getQueriousAIQueryFreeAttempts());
		}
		return  false;
	}
}
