/*
 * Gives every subclass screen a shared base: a draggable mini audio player, backup and restore
 * prompts, a once-per-session voucher splash, and the title download flow. The mini player is
 * inflated once into the content root and kept in sync with AudioPlayerService. The service is
 * reached through its static getters, one static callback and action intents. On interactive-form
 * builds, broadcast receivers are created in onCreate, registered in onResume and unregistered in
 * onPause. Static fields such as sessionDepth, title and the voucher values are shared by all
 * activities, so a splash or download started in one screen sees values set by another. Downloads
 * pass through permission checks, resume of a stored DownloadEntity and a metered-network
 * confirmation, and a validated-connectivity check runs just before the download starts.
 */
package com.telbeza.lonestar.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.StandaloneApplication;
import com.telbeza.lonestar.downloadManager.SkyscapeDownloadManager;
import com.telbeza.lonestar.fragments.SplashPopUpFragment;
import com.telbeza.lonestar.fragments.TopicFragment;
import com.telbeza.lonestar.models.DownloadEntity;
import com.telbeza.lonestar.receivers.BackupAvailabilityReceiver;
import com.telbeza.lonestar.receivers.RestoreStatusReceiver;
import com.telbeza.lonestar.repository.SkyscapeTitleManager;
import com.telbeza.lonestar.repository.models.Catalog;
import com.telbeza.lonestar.repository.models.Edition;
import com.telbeza.lonestar.repository.models.InAppProduct;
import com.telbeza.lonestar.repository.models.Title;
import com.telbeza.lonestar.repository.utils.FileUtils;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;
import com.telbeza.lonestar.service.AudioPlayerService;
import com.telbeza.lonestar.service.CheckBackupService;
import com.telbeza.lonestar.service.RestoreService;
import com.telbeza.lonestar.util.AppUtils;
import com.telbeza.lonestar.util.ConnectionDetector;
import com.telbeza.lonestar.util.DialogUtils;
import com.telbeza.lonestar.util.PrefUtils;
import com.telbeza.lonestar.util.SharedValues;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Base for the app's activities; subclasses inherit the lifecycle hooks below, so overriding
 * onStart, onResume, onPause, onStop or onDestroy without calling super would break session
 * counting, listener pairing and mini player syncing.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Read again from R.bool.InteractiveForm in onCreate, onResume and onPause; the two receivers
     * exist only when it is true, so each of those reads must give the same value.
     */
    boolean IsInteractiveForm;
    /**
     * Created in onCreate only for interactive forms, registered with the application context in
     * onResume and released in onPause.
     */
    private BackupAvailabilityReceiver mBackupAvailabilityListener;
    private RestoreStatusReceiver mRestoreStatusListener;
    /**
     * Kept in a field so that the "No" button handler can cancel the dialog it belongs to.
     */
    private Dialog mBackupAvailableDialog;

    // Voucher and session state shared across activities
    public static Title title;
    /**
     * Counts onStart calls across all activities and returns to 0 in onStop once the app process
     * is no longer foreground; onResume treats 1 as the first visible screen of a session and
     * bumps it after showing a splash, so the splash is not repeated.
     */
    protected static int sessionDepth;
    /**
     * Chooses the "sp1" splash entry; onResume clears it at the end of every call, and also clears
     * it when no splash JSON exists for voucherCode.
     */
    protected static boolean firstLaunch;
    protected static String voucherManifestFilePath;
    protected static String voucherZipFilePath;
    /**
     * Names the folder under the voucher splash store path that holds this voucher's splash JSON
     * and images.
     */
    protected static String voucherCode;
    protected static String voucherIssuerName;
    /**
     * Compared with RequestType.VOUCHER_BASED.value; any other value, including null, turns off
     * the voucher splash in onResume.
     */
    protected static String purchaseType;
    /**
     * Coupon, discount and product link are placed into the expired-voucher page; a null, empty or
     * literal "null" coupon or discount stops that page from showing.
     */
    protected static String couponCode;
    protected static String discountPercentage;
    protected static String skyscapeProductLink;
    public static Catalog catalog;

    /**
     * Request codes passed to requestPermissions; only PERMISSION_WRITE_EXTERNAL has a branch in
     * onRequestPermissionsResult.
     */
    final int PERMISSION_WRITE_EXTERNAL = 1;
    final int PERMISSION_POST_NOTIFICATION = 2;
    /**
     * One builder per activity, reused by every permission dialog; each use replaces its buttons
     * and view before showing, so the last setup wins.
     */
    private androidx.appcompat.app.AlertDialog.Builder builder;

    @Override
    protected void onStart() {
        super.onStart();
        // Incremented before onResume runs, so the first activity of a fresh session sees 1 there.
        sessionDepth++;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Inflates the overlay only on the first resume of this instance; the callback is then set
        // again because the service holds a single callback that another activity may have
        // replaced while this one was paused.
        attachMiniPlayer();
        if (mMiniPlayerCallback != null) {
            AudioPlayerService.setMiniPlayerCallback(mMiniPlayerCallback);
        }
        // Pulls the current play state, since callbacks may have gone to another activity while
        // this one was not in front.
        refreshMiniPlayer();
        // Points at whichever BaseActivity resumed last.
        SharedValues.baseActivityContext = BaseActivity.this;

        IsInteractiveForm = getResources().getBoolean(R.bool.InteractiveForm);
        if (IsInteractiveForm) {
            // Must match the unregister calls in onPause, or the receivers would stay registered
            // on the application context after the screen leaves.
            mBackupAvailabilityListener.registerListener(getApplicationContext());
            mRestoreStatusListener.registerListener(getApplicationContext());
        }

        // Without a splash JSON the sp1 branch is skipped, and the sp2 or sp3 path runs instead;
        // those can still show a generated HTML splash.
        if (!isVoucherSplashFileExist()) firstLaunch = false;
        // An attached TopicFragment suppresses the splash so it does not cover a topic being read.
        TopicFragment topicFragment = (TopicFragment) getSupportFragmentManager().findFragmentByTag("TopicFragment");

        // All must hold: first started screen of the session, no stored receipt, a voucher-based
        // purchase type and no topic on screen. Example: a cold start sets sessionDepth to 1 in
        // onStart; the splash shows here and the depth moves to 2, so a later resume fails this
        // test.
        if (sessionDepth == 1 && !PrefUtils.isReceiptAvailable() && purchaseType != null && purchaseType.equals(RequestType.VOUCHER_BASED.value) && topicFragment == null) {
            // sp1 for a first launch; otherwise sp2 while the stored purchase is voucher based,
            // else sp3, which the custom path renders as the expired-voucher page.
            if (firstLaunch) {
                setVoucherBasedSplashScreen("sp1");
            } else {
                if (PrefUtils.isVoucherBasedPurchase())
                    setVoucherBasedSplashScreen("sp2");
                else
                    setVoucherBasedSplashScreen("sp3");
            }
            sessionDepth++;
        }
        // Cleared after every resume, so sp1 can be chosen at most once while the static stays
        // false.
        firstLaunch = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built with the activity context, which dialogs need; it is shared by
        // showPermissionAlertDialog and onRequestPermissionsResult.
        builder = new AlertDialog.Builder(this);

        IsInteractiveForm = getResources().getBoolean(R.bool.InteractiveForm);
        if (IsInteractiveForm) {
            // Reacts to the backup broadcast: when "is_backup_available" is true it offers a
            // Yes/No dialog, and Yes starts a restore for the current customer id.
            mBackupAvailabilityListener = new BackupAvailabilityReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle extras = intent.getExtras();
                    boolean isBackupAvailable = extras.getBoolean("is_backup_available", false);
                    // The customer id is read when the broadcast arrives, not when Yes is tapped.
                    String currentUserID = PrefUtils.getSkyscapeCustomerId();
                    if (isBackupAvailable) {
                        String shortName = getResources().getString(R.string.shortName);
                        String restoreWaitMessage = getResources().getString(R.string.restore_wait_msg);
                        String backupAvailableMsg = getResources().getString(R.string.backup_available_msg);
                        String positiveLabel = getResources().getString(R.string.label_yes);
                        String negativeLabel = getResources().getString(R.string.label_no);
                        // DialogUtils.getTwoButtonDialog receives the negative label and handler
                        // first, then the positive ones, as written here.
                        mBackupAvailableDialog = DialogUtils.getTwoButtonDialog(BaseActivity.this,
                                shortName, backupAvailableMsg, negativeLabel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        mBackupAvailableDialog.cancel();
                                    }
                                }, positiveLabel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The user sees two toasts in a row: this wait message,
                                        // then the "restore started" one from
                                        // restoreDataFromServer.
                                        Toast.makeText(BaseActivity.this, restoreWaitMessage, Toast.LENGTH_SHORT).show();
                                        restoreDataFromServer(currentUserID);
                                    }
                                }
                        );
                        mBackupAvailableDialog.show();
                    }
                }
            };
            // A missing or false "is_restore_success" extra yields the failure message;
            // Objects.requireNonNull throws if the intent has no extras at all.
            mRestoreStatusListener = new RestoreStatusReceiver() {
                @Override
                protected void updateRestoreStatus(Intent intent) {
                    String message;
                    if (Objects.requireNonNull(intent.getExtras()).getBoolean("is_restore_success", false))
                        message = getResources().getString(R.string.restore_success_msg);
                    else
                        message = getResources().getString(R.string.restore_fail_msg);

                    Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            };
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        IsInteractiveForm = getResources().getBoolean(R.bool.InteractiveForm);
        if (IsInteractiveForm) {
            // Mirrors onResume; the fields are non-null here only because onCreate built them
            // under the same flag.
            mBackupAvailabilityListener.unRegisterListener(getApplicationContext());
            mRestoreStatusListener.unRegisterListener(getApplicationContext());
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Moving between screens inside the app keeps the count; only leaving the app, so that no
        // app process is foreground, starts a new session for the splash test.
        if (!isAppOnForeground(getApplicationContext())) sessionDepth = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the static callback only if it is still this activity's; a newer activity that
        // installed its own would otherwise lose mini player updates.
        if (mMiniPlayerCallback != null &&
                AudioPlayerService.getMiniPlayerCallback() == mMiniPlayerCallback) {
            AudioPlayerService.setMiniPlayerCallback(null);
        }
    }

    /**
     * Runs once per activity instance, guarded by the container field. It adds the overlay on top
     * of android.R.id.content, wires buttons and dragging, installs the service callback and
     * watches fragments so the overlay hides over a topic screen.
     */
    private void attachMiniPlayer() {
        if (mMiniPlayerContainer != null) return;

        ViewGroup root = findViewById(android.R.id.content);
        // With no content root the container stays null, so the next onResume tries again.
        if (root == null) return;

        LayoutInflater inflater = getLayoutInflater();
        // Inflating with the root but without attaching gives the view the root's layout params
        // before addView.
        View mini = inflater.inflate(R.layout.mini_player_fab, root, false);
        root.addView(mini);
        mMiniPlayerContainer = mini;

        mMiniPlayerTitle    = mini.findViewById(R.id.miniPlayerTitle);
        mMiniPlayerPlayPause = mini.findViewById(R.id.miniPlayerPlayPause);
        mMiniPlayerProgress  = mini.findViewById(R.id.miniPlayerProgress);

        mMiniPlayerPlayPause.setOnClickListener(v -> togglePlayPause());
        mini.findViewById(R.id.miniPlayerRewind15).setOnClickListener(
                v -> sendAudioAction(AudioPlayerService.ACTION_REWIND));
        mini.findViewById(R.id.miniPlayerForward15).setOnClickListener(
                v -> sendAudioAction(AudioPlayerService.ACTION_FORWARD));
        mini.findViewById(R.id.miniPlayerClose).setOnClickListener(v -> closeMiniPlayer());
        // Only the bar gets the drag listener; the buttons keep their own click handling.
        setupFabDrag(mini.findViewById(R.id.miniPlayerBar));

        // Both callbacks move their work onto the UI thread before touching views.
        mMiniPlayerCallback = new AudioPlayerService.MiniPlayerCallback() {
            @Override
            public void onStateChanged(boolean isPlaying, String bookTitle, String topicUrl) {
                runOnUiThread(() -> updateMiniPlayer(isPlaying, bookTitle));
            }

            @Override
            public void onProgress(long pos, long dur) {
                runOnUiThread(() -> updateMiniPlayerProgress(pos, dur));
            }
        };
        AudioPlayerService.setMiniPlayerCallback(mMiniPlayerCallback);

        // Recursive registration, so nested fragments also trigger a refresh; a TopicFragment
        // resuming or losing its view toggles the overlay.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                        refreshMiniPlayer();
                    }
                    @Override
                    public void onFragmentResumed(FragmentManager fm, Fragment f) {
                        refreshMiniPlayer();
                    }
                }, true);
    }

    private void refreshMiniPlayer() {
        updateMiniPlayer(AudioPlayerService.isCurrentlyPlaying(),
                         AudioPlayerService.getBookTitle());
    }

    private void updateMiniPlayer(boolean isPlaying, String bookTitle) {
        if (mMiniPlayerContainer == null) return;

        // Visible only while the service runs and no TopicFragment is visible; this holds whether
        // playback is playing or paused.
        boolean show = AudioPlayerService.isRunning() && !isTopicScreenVisible();

        if (!show) {
            mMiniPlayerContainer.setVisibility(View.GONE);
            return;
        }

        // The saved drag position is applied only on the hidden-to-visible change; -1 means this
        // instance was never dragged, so the layout position is kept.
        if (mMiniPlayerContainer.getVisibility() != View.VISIBLE) {
            mMiniPlayerContainer.setVisibility(View.VISIBLE);
            if (mFabSavedX >= 0) {
                mMiniPlayerContainer.setX(mFabSavedX);
                mMiniPlayerContainer.setY(mFabSavedY);
            }
        }

        if (mMiniPlayerTitle != null) {
            mMiniPlayerTitle.setText(
                    (bookTitle != null && !bookTitle.isEmpty()) ? bookTitle : "Audio Player");
        }

        if (mMiniPlayerPlayPause != null) {
            mMiniPlayerPlayPause.setImageResource(
                    isPlaying ? android.R.drawable.ic_media_pause
                              : android.R.drawable.ic_media_play);
        }

        // Progress is read from the service here instead of waiting for the next onProgress
        // callback.
        updateMiniPlayerProgress(AudioPlayerService.getPositionMs(),
                                 AudioPlayerService.getDurationMs());
    }

    private void updateMiniPlayerProgress(long pos, long dur) {
        if (mMiniPlayerProgress == null) return;
        if (dur > 0) {
            // Scales to parts per thousand and clamps to 0..1000. Example: pos 30000 ms, dur
            // 120000 ms gives 30000*1000/120000 = 250; a position past the end clamps to 1000.
            int progress = (int) Math.max(0, Math.min(1000, pos * 1000 / dur));
            mMiniPlayerProgress.setIndeterminate(false);
            mMiniPlayerProgress.setProgress(progress);
        } else {
            // A zero or negative duration, such as before media is prepared, shows the bar as
            // indeterminate instead of dividing by it.
            mMiniPlayerProgress.setIndeterminate(true);
        }
    }

    private void togglePlayPause() {
        sendAudioAction(AudioPlayerService.ACTION_PLAY_PAUSE);
    }

    /**
     * Each control sends an action intent to AudioPlayerService through startService instead of
     * calling it directly.
     */
    private void sendAudioAction(String action) {
        Intent i = new Intent(this, AudioPlayerService.class);
        i.setAction(action);
        startService(i);
    }

    /**
     * The overlay is hidden at once instead of waiting for a state callback after the stop.
     */
    private void closeMiniPlayer() {
        sendAudioAction(AudioPlayerService.ACTION_STOP);
        try {
            mMiniPlayerContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only the top-level fragments of the support manager; a TopicFragment nested inside
     * another fragment is not found here.
     */
    private boolean isTopicScreenVisible() {
        FragmentManager fm = getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) {
            if (f instanceof TopicFragment && f.isVisible()) return true;
        }
        return false;
    }

    /**
     * -1 marks "never dragged"; real positions are clamped to 0 or more, so the sentinel cannot
     * clash with them.
     */
    private float mFabSavedX = -1;
    private float mFabSavedY = -1;

    @SuppressLint("ClickableViewAccessibility")
    private void setupFabDrag(View handle) {
        View fab = mMiniPlayerContainer;
        if (handle == null || fab == null) return;

        // DOWN records the raw touch point and the offset between the view and the finger in view
        // tags; MOVE adds that offset back so the view does not jump under the finger.
        handle.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                    fab.setTag(R.id.drag_down_x, event.getRawX());
                    fab.setTag(R.id.drag_down_y, event.getRawY());
                    fab.setTag(R.id.drag_dx, fab.getX() - event.getRawX());
                    fab.setTag(R.id.drag_dy, fab.getY() - event.getRawY());
                    return true;
                }

                case MotionEvent.ACTION_MOVE: {
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();

                    // Example: view at x 100, finger down at raw 130 gives offset -30; moving the
                    // finger to raw 200 puts the view at 170.
                    float newX = rawX + (float) fab.getTag(R.id.drag_dx);
                    float newY = rawY + (float) fab.getTag(R.id.drag_dy);

                    View parent = (View) fab.getParent();
                    // Keeps the whole view inside its parent; if the view is wider than the
                    // parent, maxX is negative and the max with 0 pins it to 0.
                    int maxX = parent.getWidth()  - fab.getWidth();
                    int maxY = parent.getHeight() - fab.getHeight();

                    newX = Math.max(0, Math.min(newX, maxX));
                    newY = Math.max(0, Math.min(newY, maxY));

                    fab.setX(newX);
                    fab.setY(newY);
                    // Persist position so it reappears where it was left
                    mFabSavedX = newX;
                    mFabSavedY = newY;
                    return true;
                }

                case MotionEvent.ACTION_UP: {
                    // Total movement from the DOWN point; under 15 pixels on both axes counts as a
                    // tap. Example: 10 px across and 5 px down opens the topic, while 20 px across
                    // only ends the drag.
                    float totalDx = Math.abs(event.getRawX() - (float) fab.getTag(R.id.drag_down_x));
                    float totalDy = Math.abs(event.getRawY() - (float) fab.getTag(R.id.drag_down_y));

                    // A tap without noticeable movement opens the playing topic
                    if (totalDx < 15 && totalDy < 15) {
                        openTopicFromMiniPlayer();
                    }
                    return true;
                }
            }
            // Other actions, including ACTION_CANCEL, are not consumed.
            return false;
        });
    }

    private void openTopicFromMiniPlayer() {
        String topicUrl = AudioPlayerService.getTopicUrl();
        String bookTitle = AudioPlayerService.getBookTitle();
        // Without a topic URL a tap does nothing.
        if (topicUrl == null || topicUrl.isEmpty()) return;

        // Bring HomeActivity to the front with the topic being played
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a HomeActivity already in the task, delivering these
        // extras to it and finishing activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(AudioPlayerService.EXTRA_TOPIC_URL, topicUrl);
        intent.putExtra(AudioPlayerService.EXTRA_TITLE, bookTitle);
        startActivity(intent);
    }

    /**
     * Runs at once on the calling thread and uses only the first context; an empty array throws.
     */
    protected Boolean doInBackground(Context... params) {
        return isAppOnForeground(params[0].getApplicationContext());
    }

    /**
     * True only when a process whose name equals the package name is IMPORTANCE_FOREGROUND; a null
     * process list counts as background.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the user id to CheckBackupService as the "user_id" extra.
     */
    protected void checkForBackupOnServer(String userID) {
        Intent backupCheckIntent = new Intent(this, CheckBackupService.class);
        backupCheckIntent.putExtra("user_id", userID);
        startService(backupCheckIntent);
    }

    protected void restoreDataFromServer(String userID) {
        Toast.makeText(this, getResources().getString(R.string.msg_restore_started), Toast.LENGTH_SHORT).show();
        Intent restoreUserDataIntent = new Intent(this, RestoreService.class);
        restoreUserDataIntent.putExtra("user_id", userID);
        startService(restoreUserDataIntent);
    }

    public boolean isVoucherSplashFileExist() {
        // Builds store path / voucherCode / splash JSON name; a null voucherCode becomes the text
        // "null" in the path through string concatenation.
        String splashFilePath = TitleSchemaHelper.getVoucherSplashStorePath(getApplicationContext()) + File.separator + voucherCode + File.separator + TitleSchemaHelper.SPLASH_JSON_FILE;
        try {
            File splashFile = new File(splashFilePath);
            return splashFile.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the JSON object under splashType. If its image file exists, that image opens in
     * VoucherSplashActivity; otherwise a generated HTML splash is shown unless the do-not-show
     * preference is set. Any read or JSON error is logged and nothing is shown.
     */
    private void setVoucherBasedSplashScreen(String splashType) {

        boolean isDoNotShowSettingOn = PrefUtils.getDoNotShowCustomVoucherSplashPreference();
        String splashFilePath = TitleSchemaHelper.getVoucherSplashStorePath(getApplicationContext()) + File.separator + voucherCode + File.separator + TitleSchemaHelper.SPLASH_JSON_FILE;
        try {
            File splashFile = new File(splashFilePath);
            if (splashFile.exists()) {
                String fileContent = FileUtils.readFile(getApplicationContext(), splashFilePath);
                JSONObject jsonObject = new JSONObject(fileContent);
                JSONObject splashJson = jsonObject.getJSONObject(splashType);
                // The stored duration is converted to milliseconds; example: 3 becomes 3000.
                Long splashDuration = (splashJson.getLong(TitleSchemaHelper.VOUCHER_SPLASH_IMAGE_DURATION_KEY)) * 1000;
                String digitalBookSplashName = (splashJson.getString(TitleSchemaHelper.VOUCHER_SPLASH_IMAGE_RESOLUTION_KEY));
                String splashImagePath = TitleSchemaHelper.getVoucherSplashStorePath(getApplicationContext()) + File.separator + voucherCode + File.separator + digitalBookSplashName;
                File splashImage = new File(splashImagePath);
                if (splashImage.exists()) {
                    displayVoucherSplashImage(splashDuration, splashImagePath);
                } else if (!isDoNotShowSettingOn) {
                    createAndDisplayCustomVoucherSplash(splashType);
                }
            } else {
                if (!isDoNotShowSettingOn) {
                    createAndDisplayCustomVoucherSplash(splashType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayVoucherSplashImage(Long splashDuration, String splashImagePath) {
        Intent voucherSplashIntent = new Intent(this, VoucherSplashActivity.class);
        voucherSplashIntent.putExtra("splash_image", splashImagePath);
        voucherSplashIntent.putExtra("splash_duration", splashDuration);
        voucherSplashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(voucherSplashIntent);
    }

    private void createAndDisplayCustomVoucherSplash(String splashType) {
        // sp1 never yields a generated splash. sp2 shows the issuer page with auto-hide 3 when an
        // issuer name is set; sp3 shows the expired-voucher page with auto-hide 0 when coupon and
        // discount are set.
        if (splashType.equals("sp2") && isDisplayHtmlSplashScreenOfIssuerName()) {
            String htmlString = getHtmlPageWithString(voucherIssuerName);
            initSplashFragment(htmlString, 3);
        } else if (splashType.equals("sp3") && isDisplayHtmlSplashScreenAfterVoucherExpiration()) {
            String htmlString = getExpiredVoucherHtmlPageWithString();
            initSplashFragment(htmlString, 0);
        }
    }

    private void initSplashFragment(String htmlString, int autoHideDuration) {
        Bundle bundle = new Bundle();
        bundle.putString("SplashData", htmlString);
        bundle.putInt("web_view_auto_hide_duration", autoHideDuration);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // An earlier splash dialog is removed in the same transaction, so only one is attached;
        // addToBackStack lets Back pop the new one.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("splashDialog");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.addToBackStack(null);
        DialogFragment splashPopUpFragment = new SplashPopUpFragment();
        splashPopUpFragment.setArguments(bundle);
        // DialogFragment.show commits the transaction it is given.
        splashPopUpFragment.show(fragmentTransaction, "splashDialog");
    }

    private String getHtmlPageWithString(String issuerName) {
        String htmlString = "";
        String htmlStringPart1 = "<!doctype html><html><head><style> body { font-family:Helvetica !important; font-size:0.7em !important;background-color:#F9FBFE }</style><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" </head> <body><div style=\"text-align:center;color:#577684; position: fixed;top: 50%; left: 50%; transform: translate(-50%, -50%);\"><h1>Compliments of<br><br>";
        String htmlStringPart2 = "</h1></div></body></html>";
        htmlString = htmlStringPart1 + issuerName + htmlStringPart2;
        return htmlString;
    }

    private String getExpiredVoucherHtmlPageWithString() {
        String htmlString = "";
        String htmlStringPart1 = "<!doctype html><html><head> <style> body { font-family:Arial !important; font-size:@# !important;background-color:#F9FBFE }</style> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" </head> <body> <div style=\"text-align:center;color:#6d757c; position: fixed;top: 50%; left: 50%; transform: translate(-50%, -50%);\"> <p style=\"font-size:20px;\">Your free trail has ended. Please use coupon code \"";
        String htmlStringPart2 = "\" and save \"";
        String htmlStringPart3 = "\" % </p><a style=\"text-decoration: none;font-weight:bold;color:white;\"href=\"";
        String htmlStringPart4 = "\"> <div style=\"background-color: #d41944; padding: 10px;text-align: center; display: block; margin:auto; border-radius: 5px; width: 150px; height: 18px;\">PURCHASE NOW</div></a> </div></body></html>";
        // Filled in order: coupon code, discount percentage, then the product link used as the
        // button's href.
        htmlString = htmlStringPart1 + couponCode + htmlStringPart2 + discountPercentage + htmlStringPart3 + skyscapeProductLink + htmlStringPart4;
        return htmlString;
    }

    private boolean isDisplayHtmlSplashScreenOfIssuerName() {
        // A literal "null" string is treated the same as a missing value.
        return voucherIssuerName != null && !voucherIssuerName.equals("null") && !voucherIssuerName.equals("");
    }

    private boolean isDisplayHtmlSplashScreenAfterVoucherExpiration() {
        return couponCode != null && !couponCode.equals("null") && !couponCode.equals("") && discountPercentage != null && !discountPercentage.equals("null") && !discountPercentage.equals("");
    }

    /**
     * The notification prompt is set up first, then the download check runs at once without
     * waiting for the user's answer.
     */
    public void downloadOrUpdateTitleContents() {
        checkPostNotificationPermission();
        checkPermissionsAndDownload();
    }

    private void checkPostNotificationPermission() {
        // Needs API 33 or later, an ungranted permission and a screen that is not finishing; the
        // stored flag then decides if the prompt appears, and DENY clears that flag so it is not
        // offered again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED &&
                Build.VERSION.SDK_INT >= 33 && !isFinishing()) {
            if (PrefUtils.shouldShowNotificationAlert()) {
                showPermissionAlertDialog(getResources().getString(R.string.notification_permission),
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        PERMISSION_POST_NOTIFICATION, (dialog, which) -> {
                            PrefUtils.markPermissionOfNotificationAlert(false);
                            dialog.dismiss();
                        });
            }
        }
    }

    /**
     * Each activity has its own download manager instance; progress and extraction calls below go
     * through it.
     */
    public SkyscapeDownloadManager skyscapeDownloadManager = new SkyscapeDownloadManager();

    public void checkPermissionsAndDownload() {
        // Only below Android Q is WRITE_EXTERNAL_STORAGE requested; if it is missing, the flow
        // continues from onRequestPermissionsResult once the user answers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                showPermissionAlertDialog(getResources().getString(R.string.external_storage_permission),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_WRITE_EXTERNAL, null);
            } else {
                checkOldDownload();
            }
        } else {
            checkOldDownload();
        }
    }

    /**
     * Resumes or starts a title download from the stored DownloadEntity. Status codes follow the
     * log labels: 1 downloaded, 3 extracting, 2 and 5 finished or interrupted, 4 in progress.
     * Except for the in-progress case, it ends at the network step, which may start a new
     * download.
     */
    private void checkOldDownload() {
        DownloadEntity currentDownloadEntity = PrefUtils.getCurrentDownloadEntity();
        Log.i(TAG, "checkOldDownload :: setDownloadEntity(downloadEntity) :: " + currentDownloadEntity);

        if (currentDownloadEntity != null) {
            Log.i(TAG, "Download entity is not null ");
            // Check the current download status of the service
            if (skyscapeDownloadManager.checkDownloadStatus() != DownloadManager.STATUS_RUNNING) {
                if (skyscapeDownloadManager.validateDownloadedZip())
                    currentDownloadEntity.setDownloadStatus(1);
                else
                    currentDownloadEntity.setDownloadStatus(2);
            }
            // 1 and 3 extract, then fall into 2's break; 4 sets up progress and returns; 5 and any
            // other value, such as 0, go straight to the network step.
            switch (currentDownloadEntity.getDownloadStatus()) {
                case 1:
                case 3: {
                    Log.i(TAG, "switch case:: DOWNLOADED & EXTRACTING");

                    skyscapeDownloadManager.extractTitle();
                }
                // falls through
                case 2: {
                    Log.i(TAG, "switch case:: EXTRACT_COMPLETED & INTERRUPTED");
                    break;
                }
                case 4: {
                    Log.i(TAG, "switch case:: DOWNLOAD_INPROGRESS");

                    skyscapeDownloadManager.setupProgress();
                    return;
                }
                case 5: {
                    Log.i(TAG, "switch case:: EXTRACT_COMPLETED & INTERRUPTED");
                    break;
                }
            }
            if (ConnectionDetector.isConnected()) {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // Battery saver is read now and passed on, since the metered dialog may be
                // confirmed much later.
                final boolean isBatterySaveMode = powerManager.isPowerSaveMode();
                // Confirmation is asked only on a non-Wi-Fi connection when no index list exists
                // yet; otherwise the download starts at once.
                if (!ConnectionDetector.isConnectedToWifi() && !(AppUtils.checkIfIndexListExists(BaseActivity.this))) {
                    Log.i(TAG, "switch case:: default :: Mobile Data Usage");
                    DialogUtils.getTwoButtonDialog(BaseActivity.this,
                            "Network Usage", "This device is currently connected to a metered network which may charge you for any data transferred\n\nDo you wish to Proceed?",
                            "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, "Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    startTitleDownloadIfOnline(isBatterySaveMode);
                                }
                            }).show();
                } else {
                    Log.i(TAG, "switch case:: default :: Wifi Data Usage");
                    startTitleDownloadIfOnline(isBatterySaveMode);
                }
            }
        }
        //if download entity is null
        else {
            Log.i(TAG, "Download entity is null");
            // A fresh entity with status 4 is stored first, so the next call takes the branch
            // above even if the device is offline now.
            PrefUtils.setCurrentDownloadEntity(new DownloadEntity(0, title, 4));
            if (ConnectionDetector.isConnected()) {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                final boolean isBatterySaveMode = powerManager.isPowerSaveMode();
                // Unlike the branch above, this one asks on every non-Wi-Fi connection without
                // checking for an index list.
                if (!ConnectionDetector.isConnectedToWifi()) {
                    DialogUtils.getTwoButtonDialog(BaseActivity.this,
                            "Network Usage", "This device is currently connected to a metered network which may charge you for any data transferred\n\nDo you wish to Proceed?",
                            "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, "Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.i(TAG, "Download entity is null :: mobile data usage download title");
                                    startTitleDownloadIfOnline(isBatterySaveMode);
                                }
                            }).show();
                } else {
                    Log.i(TAG, "Download entity is not null :: wifi data usage download title");
                    startTitleDownloadIfOnline(isBatterySaveMode);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When the storage permission is granted, the download resumes. When it is denied and no
        // rationale should be shown, so the denial is final, SETTINGS opens this app's details
        // page; otherwise ACCEPT requests it again.
        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL: {
                if ((grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkOldDownload();
                } else {
                    View view = getLayoutInflater().inflate(R.layout.dialog_permission, null);
                    // Checked after inflation; with no permissions array nothing is shown.
                    if (permissions == null) return;
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        builder.setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                    } else {
                        builder.setPositiveButton("ACCEPT", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        PERMISSION_WRITE_EXTERNAL);
                            }
                        });
                    }
                    builder.setNegativeButton("DENY", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setView(view);
                    final AlertDialog alertDialog = builder.create();
                    if (!alertDialog.isShowing()) {
                        builder.show();
                    }
                }
            }
        }
    }

    /**
     * Runs the license download on the calling thread and returns its result string.
     */
    public String downloadLicenseInBackground(String savePath) {
        return SkyscapeTitleManager.downloadLicenseFile(savePath);
    }

    /**
     * Does nothing when ConnectionDetector reports no connection; no message is shown.
     */
    public void downloadLicenseFile() {
        String applicationId = this.getApplicationContext().getPackageName();
        if (ConnectionDetector.isConnected()) {
            SkyscapeTitleManager.downloadLicenseFile(this.getApplicationContext());
        }
    }

    /**
     * Passes the stored last-updated value so the catalog call can be based on it; skipped while
     * offline.
     */
    public void downloadOrUpdateCatalogContents() {
        String catalogLastUpdated = PrefUtils.getCatalogLastUpdated();
        if (ConnectionDetector.isConnected()) {
            SkyscapeTitleManager.downloadOrUpdateCatalogContents(this.getApplicationContext(), catalogLastUpdated);
        }
    }

    public void downloadOrUpdateCatalogImages() {
        if (ConnectionDetector.isConnected()) {
            SkyscapeTitleManager.downloadOrUpdateCatalogImages(this.getApplicationContext());
        }
    }

    /**
     * These parameters hide the static fields of the same names; all three must be non-null and
     * the device online for the call to run.
     */
    public void downloadOrUpdateVoucherSplashImages(String voucherCode, String voucherManifestFilePath, String voucherZipFilePath) {
        if (ConnectionDetector.isConnected()) {
            if (voucherCode != null && voucherManifestFilePath != null && voucherZipFilePath != null)
                SkyscapeTitleManager.downloadOrUpdateVoucherSplashImages(this.getApplicationContext(), voucherCode, voucherManifestFilePath, voucherZipFilePath);

        }
    }

    /**
     * Collects customer, device and product details for the availability call; an "anonymous"
     * customer id is sent as empty. The product id is the first in-app id that contains the
     * current edition string; if title is null the exception is caught and the id stays empty.
     */
    public void apiCallForSNOrVoucherAvailability(String voucherCode) {
        String applicationId = this.getApplicationContext().getPackageName();
        String productId = "";
        String productKey = getResources().getString(R.string.product_key_name);
        String customerId = PrefUtils.getSkyscapeCustomerId();
        if (customerId.equals("anonymous")) {
            customerId = "";
        }
        String userName = PrefUtils.getSkyscapeUserName();
        String androidId = AppUtils.getSecureAndroidId(getApplicationContext());
        ArrayList<String> inAppProductList = getInAppProductListFromTitle();
        try {
            String currentEdition = title.getCurrentEdition();
            for (String str : inAppProductList) {
                if (str.contains(currentEdition)) {
                    productId = str;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String inAppProductId = productId;
        String vCode = "";
        if (voucherCode != null) vCode = voucherCode;
        // Device class comes from R.bool.isTablet, which depends on resource qualifiers rather
        // than on rotation.
        String orientation = getResources().getBoolean(R.bool.isTablet) ? "Tablet" : "Phone";
        String modelName = "";
        String manufacturer = "";
        try {
            if (Build.MODEL != null) modelName = Build.MODEL;
            if (Build.MANUFACTURER != null) manufacturer = Build.MANUFACTURER;

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ConnectionDetector.isConnected()) {
            SkyscapeTitleManager.apiCallForSNOrVoucherAvailability(this.getApplicationContext(), productKey, customerId, userName, androidId, inAppProductId, inAppProductList, vCode, orientation, modelName, manufacturer);
        }
    }

    /**
     * Takes only the first in-app product of each edition, skipping editions with no list and
     * products with a null id.
     */
    private ArrayList<String> getInAppProductListFromTitle() {
        ArrayList<String> inAppProductIdsList = new ArrayList<>();
        if (title != null && title.getEditions() != null) {
            for (Edition edition : title.getEditions()) {
                ArrayList<InAppProduct> inAppProducts = edition.getInAppProducts();
                if (inAppProducts != null) {
                    InAppProduct inAppProduct = inAppProducts.get(0);
                    if (inAppProduct.getProductId() != null) {
                        inAppProductIdsList.add(inAppProduct.getProductId());
                    }
                }
            }
        }
        return inAppProductIdsList;
    }

    /**
     * Opens a URL in WebViewActivity with flags for the close button and the bottom toolbar.
     */
    public void openWebViewActivity(String webUrl, boolean isCloseBtnEnable, boolean isBottomToolBarVisible) {
        Intent openWebViewIntent = new Intent(this, WebViewActivity.class);
        openWebViewIntent.putExtra("web_view_url", webUrl);
        openWebViewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openWebViewIntent.putExtra("is_bottom_toolbar_enable", isBottomToolBarVisible);
        openWebViewIntent.putExtra("is_close_enable", isCloseBtnEnable);
        startActivity(openWebViewIntent);
    }

    /**
     * Opens inline data instead of a URL; isHTMLData tells WebViewActivity how to treat webData.
     */
    public void openWebViewActivity(String webData, boolean isHTMLData, long autoHideDuration, boolean isDoNotShowChecked) {
        Intent openWebViewIntent = new Intent(this, WebViewActivity.class);
        openWebViewIntent.putExtra("is_html_data", isHTMLData);
        openWebViewIntent.putExtra("web_view_data", webData);
        openWebViewIntent.putExtra("web_view_auto_hide_duration", autoHideDuration);
        openWebViewIntent.putExtra("show_do_not_show_text", isDoNotShowChecked);
        openWebViewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(openWebViewIntent);
    }

    /**
     * Sets up the shared builder: ACCEPT requests the given permissions with the given code, and
     * DENY runs the supplied listener or just dismisses. Nothing is shown while the activity is
     * finishing.
     */
    private void showPermissionAlertDialog(String message, String[] permissions, int permissionRequestCode, DialogInterface.OnClickListener denyClickListener) {
        View view = getLayoutInflater().inflate(R.layout.dialog_permission, null);
        TextView textView = view.findViewById(R.id.dialog_message);
        textView.setText(message);
        builder.setPositiveButton("ACCEPT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(BaseActivity.this, permissions, permissionRequestCode);
            }
        });
        if (denyClickListener == null) {
            builder.setNegativeButton("DENY", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setNegativeButton("DENY", denyClickListener);
        }
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        if (!alertDialog.isShowing() && !isFinishing()) {
            builder.show();
        }
    }

    /**
     * Reachability is checked again because the user may confirm the metered-network dialog much
     * later. The stored entity is reset to status 4 before starting. The battery-saver toast
     * appears only when downloadTitle finds an edition update to download.
     */
    private void startTitleDownloadIfOnline(boolean isBatterySaveMode) {
        if (!isInternetConnected()) {
            showPoorNetworkAlert();
            return;
        }

        PrefUtils.setCurrentDownloadEntity(new DownloadEntity(0, title, 4));
        skyscapeDownloadManager.downloadTitle(() -> {
            if (isBatterySaveMode) {
                Toast.makeText(BaseActivity.this, "We noticed you're on battery saver mode, please stay on the app while we quickly download your content.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showPoorNetworkAlert() {
        // The message resource is parsed as HTML in legacy mode before it is shown.
        DialogUtils.showAlertDialog(this, getString(R.string.dialog_title_no_internet),
                Html.fromHtml(getString(R.string.poor_network_connection_message),
                        Html.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Static and tied to the application context, so it works without an activity. It is stricter
     * than a plain connected check because the active network must have internet capability and be
     * validated by the system.
     */
    public static boolean isInternetConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) StandaloneApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;

        // Get active network
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) return false;

        // Require a validated network with internet capability
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        return capabilities != null &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    // Mini audio player state
    private View mMiniPlayerContainer;
    /**
     * These views stay null until attachMiniPlayer runs, which is why every update method checks
     * them first.
     */
    private TextView mMiniPlayerTitle;
    private ImageView mMiniPlayerPlayPause;
    private ProgressBar mMiniPlayerProgress;
    /**
     * Installed into AudioPlayerService and removed in onDestroy only while it is still the
     * service's current callback.
     */
    private AudioPlayerService.MiniPlayerCallback mMiniPlayerCallback;

}
