/*
 * Runs the app's main screen: it builds the fragment container, two locked side drawers and two
 * animated arc menus, then connects a title manager whose onConnected callback starts the purchase
 * checks, content downloads and billing setup. Download, user-info, catalog and serial/voucher
 * broadcasts are turned into calls on the visible fragment or into updates of purchase state. That
 * state lives in PrefUtils and in fields shared with the base class (title, voucher details),
 * rebuilt from purchaseInformation.json, stored receipts and server replies. Title-manager work
 * must wait for onConnected, and receivers are registered in onResume and released in onPause.
 */
package com.telbeza.lonestar.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.telbeza.lonestar.R;
import com.telbeza.lonestar.StandaloneApplication;
import com.telbeza.lonestar.analytics.AnalyticsManager;
import com.telbeza.lonestar.analytics.AnalyticsUtils;
import com.telbeza.lonestar.api.WebServiceManager;
import com.telbeza.lonestar.backupandrestore.TopicHistoryAndBookmarkBackup;
import com.telbeza.lonestar.backupandrestore.TopicHistoryAndBookmarkRestore;
import com.telbeza.lonestar.databinding.ActivityHomeBinding;
import com.telbeza.lonestar.downloadManager.DownloadManagerReceiver;
import com.telbeza.lonestar.downloadManager.SkyscapeDownloadManager;
import com.telbeza.lonestar.fragments.BaseFragment;
import com.telbeza.lonestar.fragments.EndUserLicenseFragment;
import com.telbeza.lonestar.fragments.FragmentHost;
import com.telbeza.lonestar.fragments.FragmentInteractionListener;
import com.telbeza.lonestar.fragments.HierarchicalListFragment;
import com.telbeza.lonestar.fragments.HomeScreenFragment;
import com.telbeza.lonestar.fragments.QueriousFragment;
import com.telbeza.lonestar.fragments.TopicFragment;
import com.telbeza.lonestar.inapp.BillingClientLifecycle;
import com.telbeza.lonestar.inapp.BillingUtilsKt;
import com.telbeza.lonestar.inapp.BillingViewModel;
import com.telbeza.lonestar.logger.FileLogger;
import com.telbeza.lonestar.managers.DataManager;
import com.telbeza.lonestar.menuactions.BackupAction;
import com.telbeza.lonestar.models.DownloadEntity;
import com.telbeza.lonestar.models.ReceiptApiResponse;
import com.telbeza.lonestar.models.TopicHistoryAndBookmarkApiResponse;
import com.telbeza.lonestar.models.UserAccountStatusAPIResponse;
import com.telbeza.lonestar.rateapp.AlreadyRatedAppDialog;
import com.telbeza.lonestar.rateapp.InAppReviewManager;
import com.telbeza.lonestar.rateapp.RateAppDialog;
import com.telbeza.lonestar.repository.ConnectionCallback;
import com.telbeza.lonestar.repository.SkyscapeTitleAPI;
import com.telbeza.lonestar.repository.SkyscapeTitleManager;
import com.telbeza.lonestar.repository.SkyscapeUserManager;
import com.telbeza.lonestar.repository.models.User;
import com.telbeza.lonestar.repository.receiver.CatalogUpdateReceiver;
import com.telbeza.lonestar.repository.receiver.SNOrVoucherAvailabilityReceiver;
import com.telbeza.lonestar.repository.receiver.UserInfoReceiver;
import com.telbeza.lonestar.repository.utils.FileUtils;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;
import com.telbeza.lonestar.service.AudioPlayerService;
import com.telbeza.lonestar.swipeFeatureSingleton.SwipeFeatureManager;
import com.telbeza.lonestar.util.AnimatorUtils;
import com.telbeza.lonestar.util.AppUtils;
import com.telbeza.lonestar.util.ConnectionDetector;
import com.telbeza.lonestar.util.DateUtils;
import com.telbeza.lonestar.util.DialogUtils;
import com.telbeza.lonestar.util.GeneralCallBack;
import com.telbeza.lonestar.util.ISignInOutUtils;
import com.telbeza.lonestar.util.InsetUtils;
import com.telbeza.lonestar.util.NetworkInfoUtility;
import com.telbeza.lonestar.util.PrefUtils;
import com.telbeza.lonestar.util.SharedPreferanceManager;
import com.telbeza.lonestar.util.SkyscapeAccountUtils;
import com.telbeza.lonestar.util.SkyscapeApplicationsUtils;
import com.ogaclejapan.arclayout.ArcLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Acts as the host that fragments call back into for drawers, sign-in labels, the title manager
 * and navigation. Most fragment-facing actions go through getActiveFragment, the fragment named by
 * the top back-stack entry.
 */
public class HomeActivity extends BaseActivity
        implements FragmentHost, View.OnClickListener, NavigationDrawerEventListener, ISignInOutUtils,
        FragmentInteractionListener {

    /**
     * Keeps one listener for checkIfSampleContentsExist; each call replaces the listener set
     * before it.
     */
    public void setDownloadListener(SampleDownloadListener listener) {
        mSampleDownloadListener = listener;
    }

    /**
     * Calls the listener at once when the sample index list is already on disk and does nothing
     * otherwise. setDownloadListener must have run first, because the listener is called without a
     * null check.
     */
    public void checkIfSampleContentsExist() {
        if (AppUtils.checkIfIndexListExists(this)) {
            mSampleDownloadListener.onSampleDownloadCompleted();
        }
    }
    /**
     * Both billing objects stay null until initBillingClient runs, which onConnected does only
     * when a receipt has been recorded.
     */
    private BillingClientLifecycle billingClientLifecycle;
    private BillingViewModel billingViewModel;
    private ActivityHomeBinding binding;

    /**
     * Callback for a caller that wants to know when sample contents are available;
     * checkIfSampleContentsExist fires it once for contents already present.
     */
    public interface SampleDownloadListener {
        void onSampleDownloadCompleted();
    }

    private static final String TAG = "HomeActivity";
    /**
     * Records whether progressReceiver is currently registered, so that onResume, onPause and
     * extractionCompleted never register or unregister it twice.
     */
    protected boolean mIsRegistered = false;
    /**
     * Set to true by onConnected. extractionCompleted skips its logo and fragment updates until
     * then, because those steps read from the title manager.
     */
    protected boolean skyScapeTitleAPiInitialize = false;
    /**
     * Limits the app-update prompt in titleManifestDownloaded to one showing for each activity
     * instance.
     */
    protected boolean isUpdateDialogShown = false;
    private RelativeLayout mGalaxyMenuLayout;
    private RelativeLayout mUserSettingMenuLayout;
    private ImageView mGalaxyFab;
    private ImageView mUserSettingFab;
    private ArcLayout mGalaxyArcLayout;
    private ArcLayout mUserSettingArcLayout;
    private ImageView mTitleLogo;
    private TextView mSettingsSkyscapeUser;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * mSignInOut is whatever item sits at index 0 of the settings menu; showSignInOption and
     * showSignOutOption switch its title between Sign In and Sign Out.
     */
    private MenuItem mSignInOut, mDeleteAccount, manageSubscription;
    private ProgressReceiver progressReceiver;
    private UserInfoReceiver mUserInfoListener;
    private CatalogUpdateReceiver mCatalogUpdateListener;
    private SNOrVoucherAvailabilityReceiver mSNOrVoucherAvailabilityListener;
    private SampleDownloadListener mSampleDownloadListener;
    /**
     * Kept so that a successful voucher reply in SNOrVoucherAvailabilityListener can dismiss the
     * redeem dialog that started the request.
     */
    private AlertDialog mRedeemDialog;
    private SkyscapeTitleManager mSkyscapeTitleManager;
    private AnalyticsManager mAnalyticsManager;

    private Bitmap mLogoFromContents;
    /**
     * True once the poor-network alert has been shown for the current interruption; progress and
     * resume events reset it, so the next pause or cancel alerts again.
     */
    private boolean isDownloadInterruptedAlertShown = false;

    /**
     * Read from a boolean resource in onCreate. It decides which settings menu item is visible and
     * whether action_group_name runs a backup or a voucher redeem.
     */
    private boolean IsInteractiveForm = false;

    private SwipeFeatureManager mSwipeFeature;
    /**
     * True from onResume until onPause. The billing observers show their dialogs only while it
     * holds, so nothing opens over a paused screen.
     */
    private Boolean isActivityRunning = false;


    /**
     * Sets up the screen in a fixed order: layout, account-status check, edge-to-edge insets,
     * catalog and voucher downloads, drawers, receiver objects, the title-manager connection, the
     * home fragment and finally analytics. Receivers are only created here and are registered in
     * onResume. Anything needing the title manager starts from onConnected, because
     * getTitleManager returns null before that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityHomeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // If the galaxy background drawable can't be set, the view is left with no background and
        // the launch goes on.
        try {
            binding.galaxyBgImage.setBackgroundResource(R.drawable.skyscape_galaxy_bg);
        } catch (Exception e) {
            binding.galaxyBgImage.setBackground(null);
        }

        // Only a linked account is checked against the server; unlinkAccountOnAccountDeactivation
        // unlinks it when the reported status is Deactivated.
        if (PrefUtils.isSkyscapeAccountLinked())
            unlinkAccountOnAccountDeactivation();

        // Content is drawn behind the system bars and InsetUtils pads the root for bars and
        // keyboard; the request makes the insets apply on the first layout pass. The window is
        // then switched to fullscreen.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetUtils.applySystemAndImeInsets(binding.getRoot());
        ViewCompat.requestApplyInsets(binding.getRoot());
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        updateCommunityVisibility();
        firstLaunch = true;
        IsInteractiveForm = getResources().getBoolean(R.bool.InteractiveForm);

        // Catalog, catalog image and voucher splash downloads start before the title manager
        // connects. The voucher download uses whatever the shared voucher fields hold at this
        // point; setVoucherInformation right after reloads those fields from
        // purchaseInformation.json.
        downloadOrUpdateCatalogContents();
        downloadOrUpdateCatalogImages();
        downloadOrUpdateVoucherSplashImages(voucherCode, voucherManifestFilePath, voucherZipFilePath);
        setVoucherInformation();

        // Both drawers start locked closed, so edge swipes can't open them and only openDrawer
        // calls in code do.
        mDrawerLayout = binding.drawerLayout;
        // lock the drawers closed
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setFocusableInTouchMode(false);
        // Both setups attach their own drawer toggle to the same DrawerLayout; the galaxy setup
        // also registers this activity as click listener on both arc menus.
        setupSettingsNavigationDrawer();
        setupGalaxyNavigationDrawer();
        SkyscapeAccountUtils.setSkyscapeAccountLinkingInfo(getApplicationContext());
        progressReceiver = new ProgressReceiver();
        mUserInfoListener = new UserInfoListener();
        // Created here but registered only in onResume, so no broadcast reaches them before the
        // screen is resumed.
        mCatalogUpdateListener = new CatalogUpdateListener();
        mSNOrVoucherAvailabilityListener = new SNOrVoucherAvailabilityListener();

        // handling title, purchase info and downloads
        mSkyscapeTitleManager = new SkyscapeTitleManager(getApplicationContext());

        // initializes title manager to manage titles and receipts operations
        mSkyscapeTitleManager.connect(new ConnectionCallback() {
            // Runs when the title manager is connected; from here getTitleManager returns a usable
            // manager. Title and purchase info load first so the drawer logo can pick the right
            // edition, billing starts only if a receipt was recorded, and the active fragment is
            // told the service is available.
            @Override
            public void onConnected() {
                Log.i(TAG, "onConnected");
                skyScapeTitleAPiInitialize = true;
                setTitleAndPurchaseInfo();
                updateDrawerTitleLogo();
                if (PrefUtils.isReceiptAvailable()){
                    initBillingClient();
                }
                // The fragment may be null if the back stack is still empty when the connection
                // arrives, hence the check.
                BaseFragment baseFragment = getActiveFragment();
                if (baseFragment != null)
                    baseFragment.onServiceConnected();

                updateCommunityVisibility();
                // After the welcome screen, or when launched with an account-link action, content
                // work waits 2000 ms. Users with a serial number then go through the launch
                // intent's account-link handling, and everyone else gets a plain title-content
                // download.
                if (PrefUtils.isFromWelcomeScreen() || getIntent().getStringExtra("account_link_action") != null) {
                    new Handler().postDelayed(() -> {
                        if (!PrefUtils.isSerialNumberAvailable()) {
                            downloadOrUpdateTitleContents();
                        } else {
                            handleIntentForAccountLink();
                        }
                    }, 2000);
                } else {
                    downloadOrUpdateTitleContents();
                }
            }

            // Dropping the manager makes getTitleManager return null from now on and makes
            // onDestroy skip the disconnect call.
            @Override
            public void onDisconnected() {
                Log.i(TAG, "onDisconnected");
                BaseFragment baseFragment = getActiveFragment();
                if (baseFragment != null)
                    baseFragment.onServiceDisconnected();
                mSkyscapeTitleManager = null;
            }
        });

        // The home fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing back stack instead.
        initHomeFragment(savedInstanceState);

        // A launch from the audio player notification opens that topic. Posting to the main looper
        // lets the home fragment transaction above commit before the topic replaces it.
        String audioTopicUrl = getIntent().getStringExtra(AudioPlayerService.EXTRA_TOPIC_URL);
        if (audioTopicUrl != null && !audioTopicUrl.isEmpty()) {
            String audioTopicTitle = getIntent().getStringExtra(AudioPlayerService.EXTRA_TITLE);
            new android.os.Handler(Looper.getMainLooper()).post(() ->
                    openTopicFromAudioNotification(audioTopicUrl, audioTopicTitle));
        }

        Log.d("FB", "Initialized = " + FacebookSdk.isInitialized());
        // to track facebook single application install and launch event.
        AppEventsLogger.activateApp(getApplication());
        // Firebase is switched by a string resource compared with "true", not by a boolean. The
        // same test guards every Firebase call in this class, and mAnalyticsManager is assigned
        // only inside this block, so it stays null when Firebase is off.
        if (getResources().getString(R.string.useFirebase).equals("true")) {
            mAnalyticsManager = AnalyticsManager.getInstance();
            Map<String, String> properties = new HashMap<>();
            properties.put("date", String.valueOf(Calendar.getInstance().getTime()));
            mAnalyticsManager.logFirebaseEvent("Launched_Application", properties);
            AnalyticsManager.checkForInAppNotificationsFromFirebase("Launched_Application");
        }
    }

    /**
     * Treats the launch intent's account-link extras as if they had come back from the account
     * screen.
     */
    private void handleIntentForAccountLink() {
        Intent loginIntent = getIntent();
        handleLoginOrRegistration(loginIntent);
    }

    /**
     * Handles intents delivered to the running instance: Firebase notification links when Firebase
     * is on, and audio notification topics, which open right away because the home fragment
     * already exists.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (getResources().getString(R.string.useFirebase).equals("true")) {
            parseFirebasePushNotification(intent);
        }
        String audioTopicUrl = intent.getStringExtra(AudioPlayerService.EXTRA_TOPIC_URL);
        if (audioTopicUrl != null && !audioTopicUrl.isEmpty()) {
            String audioTopicTitle = intent.getStringExtra(AudioPlayerService.EXTRA_TITLE);
            openTopicFromAudioNotification(audioTopicUrl, audioTopicTitle);
        }
    }

    /**
     * Replaces the container with a TopicFragment tagged TopicFragment and adds the change to the
     * back stack, so Back returns to the screen that was showing; a missing title becomes an empty
     * string.
     */
    private void openTopicFromAudioNotification(String audioTopicUrl, String audioTopicTitle) {
        TopicFragment topicFragment = TopicFragment.newInstance(audioTopicUrl, audioTopicTitle != null ? audioTopicTitle : "",
                null, null, false,false);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, topicFragment, "TopicFragment")
                .addToBackStack(null)
                .commit();
    }
    /**
     * Only ever makes the community item visible; when community is off the item keeps the
     * visibility set by the layout.
     */
    private void updateCommunityVisibility(){
        if(AppUtils.isCommunityEnabledForTitle())
            findViewById(R.id.community).setVisibility(View.VISIBLE);
    }
    /**
     * Copies notification extras into the analytics action extras: a key equal to applink in any
     * letter case marks an app link, a key equal to link marks an external link, each storing the
     * extra's text as the value. handleIntent then acts on the marked type. Any exception is
     * logged, and handleIntent is not reached if it happens during the copy.
     */
    private void parseFirebasePushNotification(final Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            try {
                Bundle bundle = intent.getExtras();
                // Both keys can be present; the one visited last sets the action type, and bundle
                // key order is not defined.
                for (String key : bundle.keySet()) {
                    String value = bundle.get(key).toString();
                    if (key.equalsIgnoreCase("applink")) {
                        intent.putExtra(AnalyticsUtils.EXTRA_ACTION_TYPE,
                                AnalyticsUtils.EXTRA_APPLINK_TYPE);
                        intent.putExtra(AnalyticsUtils.EXTRA_APPLINK_VALUE, value);
                    } else if (key.equalsIgnoreCase("link")) {
                        intent.putExtra(AnalyticsUtils.EXTRA_ACTION_TYPE,
                                AnalyticsUtils.EXTRA_LINK_TYPE);
                        intent.putExtra(AnalyticsUtils.EXTRA_LINK_VALUE, value);
                    }
                }
                handleIntent(intent);
            } catch (Exception e) {
            	FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
                FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
                FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
            }
        }
    }

    /**
     * Opens the app whose package name follows '=' in the link if it is installed,
     * otherwise opens the link externally.
     *
     * @param applink link carrying the package name
     */
    public void handleAppLink(String applink) {

        // The package name is everything after the first '='. For details?id=com.example.app that
        // is com.example.app; with no '=' indexOf gives -1, so the whole link is used. An empty
        // name, such as from a link ending in '=', or a package that isn't installed falls back to
        // opening the link externally.
        if (applink != null) {
            try {
                String packageName = applink
                        .substring(applink.indexOf("=") + 1);

                if ((packageName != null) && (!packageName.isEmpty())) {
                    if (SkyscapeAccountUtils.isSkyscapeAppInstalled(getApplicationContext(),
                            packageName)) {

                        Intent installedAppIntent = getApplicationContext().getPackageManager()
                                .getLaunchIntentForPackage(packageName);
                        startActivity(installedAppIntent);
                    } else {
                        handleExternalLink(applink);
                    }
                } else {
                    handleExternalLink(applink);
                }
            } catch (Exception e) {
            	FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
                FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
                FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
            }
        }
    }


    /**
     * Opens the link with a view intent, for example in a web browser.
     *
     * @param link link to open
     */
    public void handleExternalLink(String link) {
        // Null and empty links are ignored. A link no installed app can open throws, and the catch
        // only logs it.
        try {
            if ((link != null) && (link.length() > 0)) {

                Intent linkIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(link));
                startActivity(linkIntent);
            }
        } catch (Exception e) {
        	FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
        }
    }

    /**
     * Does nothing when the action type extra is missing or matches neither the app-link nor the
     * link type.
     */
    private void handleIntent(Intent intent) {

        String actionType = intent.getStringExtra(
                AnalyticsUtils.EXTRA_ACTION_TYPE);

        // Perform relevant action depending on the action type of the notification.
        if (AnalyticsUtils.EXTRA_APPLINK_TYPE.equals(actionType)) {
            handleAppLink(intent.getStringExtra(AnalyticsUtils.EXTRA_APPLINK_VALUE));
        } else if (AnalyticsUtils.EXTRA_LINK_TYPE.equals(actionType)) {
            handleExternalLink(intent.getStringExtra(AnalyticsUtils.EXTRA_LINK_VALUE));
        }
    }

    /**
     * Builds the user properties sent to Firebase once user info is fetched: customer id, email,
     * account creation date, profession, specialty and names from the stored user, and userType
     * purchased or free from DataManager. name is the first and last name joined by one space, and
     * stays null unless both are present.
     */
    private Map<String, String> getUserPropertiesToBeSet() {
        User skyscapeUser = SkyscapeUserManager.getUser(getApplicationContext());
        Map<String, String> properties = new HashMap<>();
        String deviceId = AppUtils.getSecureAndroidId(getApplicationContext());
        if (deviceId != null) {
            if (deviceId.isEmpty()) {
                deviceId = null;
            }
        }

        String customerID = PrefUtils.getSkyscapeCustomerId();
        String accCreationDate = skyscapeUser.getAccCreationDate();
        String userEmail = PrefUtils.getSkyscapeUserName();
        String firstName = skyscapeUser.getFirstName();
        String lastName = skyscapeUser.getLastName();
        String profession = skyscapeUser.getProfession();
        String speciality = skyscapeUser.getSpecialty();
        String deviceToken = PrefUtils.getSavedDeviceId();
        String name = null;
        if (firstName != null && lastName != null)
            name = firstName + " " + lastName;

        properties.put("userId", customerID);
        // The purchased flag comes from DataManager, the same source used for folder moves and
        // logo selection elsewhere in this class.
        if (DataManager.getInstance(HomeActivity.this).isPurchasedUser())
            properties.put("userType", "purchased");
        else
            properties.put("userType", "free");
        properties.put("email", userEmail);
        properties.put("accCreated", accCreationDate);
        properties.put("profession", profession);
        properties.put("specialty", speciality);
        properties.put("first_name", firstName);
        properties.put("last_name", lastName);
        properties.put("name", name);
        return properties;
    }
    /**
     * Attaches the application-wide billing lifecycle to this activity and wires its LiveData.
     * Each purchase update triggers verification while the screen runs, and each verification
     * reply is parsed against the title manager and the current purchase list. Expiry and error
     * messages open dialogs only while isActivityRunning holds.
     */
    protected void initBillingClient() {
        billingClientLifecycle = StandaloneApplication.getAppInstance().getBillingClientLifecycle();
        getLifecycle().addObserver(billingClientLifecycle);

        billingViewModel = new ViewModelProvider(this).get(BillingViewModel.class);
        // Observers are bound to this activity's lifecycle, so they stop delivering when the
        // activity is destroyed.
        billingClientLifecycle.getPurchases().observe(this, skuDetailsModelList -> {
            if (isActivityRunning) {
                billingViewModel.verifyPurchases();
            }
        });
        billingViewModel.getReceiptVerificationSuccessResponse().observe(this, receiptData -> {
            billingViewModel.parseReceiptResponse(receiptData, mSkyscapeTitleManager, billingClientLifecycle.getPurchases().getValue());
        });

        // When offline, the reply saved from the last receipt verification is parsed instead of a
        // live one; if the title manager holds none, nothing is parsed.
        if (!ConnectionDetector.isConnected()) {
            String savedReceipt = getSavedReceiptVerificationAPIResponse(PrefUtils.getSkyscapeCustomerId());
            if (savedReceipt != null) {
                Gson gson = new Gson();
                ReceiptApiResponse receiptApiResponse = gson.fromJson(savedReceipt, ReceiptApiResponse.class);
                billingViewModel.parseReceiptResponse(receiptApiResponse, mSkyscapeTitleManager, billingClientLifecycle.getPurchases().getValue());
            }
        }

        billingViewModel.getInAppValidStatus().observe(this, isValid -> {
        });
        billingViewModel.getInAppExpiredMessage().observe(this, message -> {
            if (isActivityRunning)
                BillingUtilsKt.showPurchaseORRenewInAppDialog(this, message);
        });
        billingViewModel.getInAppErrorMessage().observe(this, errorMessage -> {
            if (isActivityRunning)
                BillingUtilsKt.showInAppErrorDialog(this, errorMessage);
        });
    }
    /**
     * Returns null when the title manager isn't connected, or whatever the manager returns when no
     * reply is saved for that customer.
     */
    private String getSavedReceiptVerificationAPIResponse(String customerID) {
        String result = null;
        SkyscapeTitleAPI titleManager = getTitleManager();
        if (titleManager != null) {
            result = titleManager.getReceiptVerificationAPIResponse(customerID);
        }
        return result;
    }

    /**
     * Wires the two floating buttons, their arc menus and the galaxy drawer toggle. Opening a
     * drawer animates the galaxy arc out and closing one hides both arcs. Every child of both arc
     * layouts gets this activity as its click listener, so onClick dispatches all of them by view
     * id.
     */
    private void setupGalaxyNavigationDrawer() {
        RelativeLayout sideMenuLayout = binding.sideMenuLayout;
        mGalaxyFab = binding.galaxyFab;
        mUserSettingFab = binding.userSettingFab;
        mGalaxyMenuLayout = binding.galaxyMenuLayout;
        mUserSettingMenuLayout = binding.userSettingMenuLayout;
        mGalaxyArcLayout = binding.galaxyArcLayout;
        mUserSettingArcLayout = binding.userSettingArcLayout;
        mGalaxyFab.setOnClickListener(this);
        mUserSettingFab.setOnClickListener(this);

        // This toggle is the one kept in mDrawerToggle, the only toggle that receives
        // configuration changes in onConfigurationChanged.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open,
                R.string.drawer_close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(final View view) {
                // The arc animations are posted so they start after the drawer callback and the
                // toggle's own handling have run.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        hideMenu(mGalaxyFab, mGalaxyMenuLayout, mGalaxyArcLayout);
                        mGalaxyFab.setSelected(mGalaxyFab.isSelected());
                        hideMenu(mUserSettingFab, mUserSettingMenuLayout, mUserSettingArcLayout);
                        mUserSettingFab.setSelected(mUserSettingFab.isSelected());
                    }
                });

                super.onDrawerClosed(view);
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        showMenu(mGalaxyFab, mGalaxyMenuLayout, mGalaxyArcLayout);
                        mGalaxyFab.setSelected(mGalaxyFab.isSelected());
                    }
                });
                super.onDrawerOpened(drawerView);

            }


        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);
        sideMenuLayout.setOnClickListener(this);

        // Adding or removing children in either arc layout needs no code change here, because
        // listeners are attached by walking the children.
        int itemCount = mGalaxyArcLayout.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            mGalaxyArcLayout.getChildAt(i).setOnClickListener(this);
        }
        int userSettingItemCount = mUserSettingArcLayout.getChildCount();
        for (int i = 0; i < userSettingItemCount; i++) {
            mUserSettingArcLayout.getChildAt(i).setOnClickListener(this);
        }

    }


    /**
     * Dispatches every drawer and arc click by view id. A tap on the side menu background closes
     * both arcs; a tap on one fab closes the other arc first, so at most one arc is open. Menu
     * entries hide their arc, then open a web page, the settings drawer, the account screen or a
     * companion app.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.side_menu_layout) {
            hideMenu(mGalaxyFab, mGalaxyMenuLayout, mGalaxyArcLayout);
            mGalaxyFab.setSelected(false);
            hideMenu(mUserSettingFab, mUserSettingMenuLayout, mUserSettingArcLayout);
            mUserSettingFab.setSelected(false);

        } else if (id == R.id.user_setting_fab) {
            hideMenu(mGalaxyFab, mGalaxyMenuLayout, mGalaxyArcLayout);
            mGalaxyFab.setSelected(false);
            onFabClick(v, mUserSettingMenuLayout, mUserSettingArcLayout);

        } else if (id == R.id.galaxy_fab) {
            hideMenu(mUserSettingFab, mUserSettingMenuLayout, mUserSettingArcLayout);
            mUserSettingFab.setSelected(false);
            onFabClick(v, mGalaxyMenuLayout, mGalaxyArcLayout);

        } else if (id == R.id.user_profile) {
            hideMenu(mUserSettingFab, mUserSettingMenuLayout, mUserSettingArcLayout);
            mUserSettingFab.setSelected(!mUserSettingFab.isSelected());
            closeDrawer();
            // The account screen opens through the fragment named by the top back-stack entry, so
            // this needs an active fragment.
            getActiveFragment().openSkyscapeAccountLinkScreen(false);

        } else if (id == R.id.settings_galaxy) {
            hideMenu(mUserSettingFab, mUserSettingMenuLayout, mUserSettingArcLayout);
            mUserSettingFab.setSelected(!mUserSettingFab.isSelected());
            closeDrawer();
            // Both drawers close, then openDrawer maps settings_galaxy to the end drawer, which
            // holds the settings menu.
            openDrawer(v);
        } else if (id == R.id.about_galaxy) {
            getActiveFragment().showAboutScreen();
            closeDrawer();

        } else if (id == R.id.usmle) {
            hideMenu(mGalaxyFab, mGalaxyMenuLayout, mGalaxyArcLayout);
            mGalaxyFab.setSelected(!mGalaxyFab.isSelected());
            String link = "https://usmle.publisher.example/#androidapps";
            openWebViewActivity(link, false, true);
        } else if (id == R.id.nclex) {
            hideMenu(mGalaxyFab, mGalaxyMenuLayout, mGalaxyArcLayout);
            mGalaxyFab.setSelected(!mGalaxyFab.isSelected());
            String link = "https://nclex.publisher.example/#iosAndAndroidApps";
            openWebViewActivity(link, false, true);
        } else if (id == R.id.skillshub) {
            hideMenu(mGalaxyFab, mGalaxyMenuLayout, mGalaxyArcLayout);
            mGalaxyFab.setSelected(!mGalaxyFab.isSelected());
            // The install check chooses between launching the app and offering its store page; the
            // analytics event is logged in both cases.
            checkAndOpenSkillshub();
            AnalyticsManager.galaxyAppOpened("SkillHub", "com.telbeza.skillshub");
        } else if (id == R.id.buzz) {
            hideMenu(mGalaxyFab, mGalaxyMenuLayout, mGalaxyArcLayout);
            mGalaxyFab.setSelected(!mGalaxyFab.isSelected());
            checkAndOpenBuzz();
            AnalyticsManager.galaxyAppOpened("Buzz", "com.telbeza.buzz");
        } else if (id == R.id.buzzContinuum) {
            hideMenu(mGalaxyFab, mGalaxyMenuLayout, mGalaxyArcLayout);
            mGalaxyFab.setSelected(!mGalaxyFab.isSelected());
            checkAndOpenBuzzContinuum();
            AnalyticsManager.galaxyAppOpened("Buzz-Continuum", "com.telbeza.buzzcontinuum");
        } else if (id == R.id.community) {
            hideMenu(mGalaxyFab, mGalaxyMenuLayout, mGalaxyArcLayout);
            mGalaxyFab.setSelected(!mGalaxyFab.isSelected());
            checkAndOpenBuzzContinuumCommunity();
        } else if (id == R.id.sml_library) {
            hideMenu(mGalaxyFab, mGalaxyMenuLayout, mGalaxyArcLayout);
            mGalaxyFab.setSelected(false);
            checkAndOpenLibraryApp();
            AnalyticsManager.galaxyAppOpened("Skyscape", "com.telbeza.android.ui");
        }
    }
    /**
     * Asks the server for the status of the current customer id; only the exact status text
     * Deactivated unlinks the account. Exceptions while reading the reply are logged, and a failed
     * call shows the server message as a long toast.
     */
    private void unlinkAccountOnAccountDeactivation() {
        WebServiceManager.getINSTANCE().userAccountStatus(PrefUtils.getSkyscapeCustomerId(),
                new GeneralCallBack<UserAccountStatusAPIResponse>() {
                    @Override
                    public void onSuccess(UserAccountStatusAPIResponse userAccountStatusAPIResponse) {
                        try {
                            if (userAccountStatusAPIResponse != null) {
                                if (userAccountStatusAPIResponse.getAccountStatus().getStatus().equals("Deactivated"))
                                    unlinkAccount(PrefUtils.getSkyscapeCustomerId());
                            }

                        } catch (Exception e) {
                            FileLogger.log(StandaloneApplication.getAppContext(), e.getMessage());
                            FileLogger.log(StandaloneApplication.getAppContext(), e.getLocalizedMessage());
                            FileLogger.log(StandaloneApplication.getAppContext(), e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * The fab's selected state records whether its arc is open: selected hides, unselected shows,
     * then the state flips. A first tap on an unselected fab shows the arc and leaves the fab
     * selected.
     */
    private void onFabClick(View v, RelativeLayout layout, ArcLayout arcLayout) {
        if (v.isSelected()) {
            hideMenu(v, layout, arcLayout);
        } else {
            showMenu(v, layout, arcLayout);
        }

        v.setSelected(!v.isSelected());
    }

    /**
     * Fills the settings drawer header with version, logo and user label, decides which menu items
     * show, and handles every item selection. Some items are found by position: index 0 is sign
     * in/out, index 1 the interactive-form item and index 2 the redeem code item, so reordering
     * the menu resource changes which items these fields hold.
     */
    private void setupSettingsNavigationDrawer() {
        mDrawerLayout = binding.drawerLayout;
        NavigationView navigationView = binding.settingsDrawerLayout;
        if (navigationView != null) {

            try {
                // The label reads the about_version text, a space and the versionName; if the
                // package lookup fails the label keeps its layout text and the error is logged.
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                String versionName = info.versionName;
                TextView version = findViewById(R.id.txt_version);
                version.setText(getResources().getString(R.string.about_version) + " " + versionName);
            } catch (PackageManager.NameNotFoundException e) {
                FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
                FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
                FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
                e.printStackTrace();
            }

            View header = navigationView.getHeaderView(0);

            mTitleLogo = header.findViewById(R.id.title_logo);
            mSettingsSkyscapeUser = header.findViewById(R.id.txt_user);
            mSignInOut = navigationView.getMenu().getItem(0);
            mDeleteAccount = navigationView.getMenu().findItem(R.id.delete_account);
            manageSubscription = navigationView.getMenu().findItem(R.id.action_manage_subscriptions);

            MenuItem interactiveformMenuItem = navigationView.getMenu().getItem(1);
            MenuItem redeemCodeMenuItem = navigationView.getMenu().getItem(2);

            // Manage subscriptions is visible only while the in-app subscription list has entries;
            // updateDrawerTitleLogo repeats this test after connection, when the list may have
            // filled.
            if (BillingUtilsKt.getInAppSubscriptionList().isEmpty()) {
                manageSubscription.setVisible(false);
            } else {
                manageSubscription.setVisible(true);
            }
            // interactive-form titles show the second menu item instead of the redeem code item
            if (IsInteractiveForm) {
                redeemCodeMenuItem.setVisible(false);
                interactiveformMenuItem.setVisible(true);
            } else {
                redeemCodeMenuItem.setVisible(true);
                interactiveformMenuItem.setVisible(false);
            }

            // The initial sign-in label and delete item follow the stored link state; openDrawer
            // refreshes both every time the drawer opens.
            if (PrefUtils.isSkyscapeAccountLinked()) {
                showSignOutOption();
                mDeleteAccount.setVisible(true);
            } else {
                showSignInOption();
                mDeleteAccount.setVisible(false);
            }

            // This second toggle is synced once and kept only as a drawer listener; configuration
            // changes go to mDrawerToggle alone.
            ActionBarDrawerToggle settingsDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                    R.string.drawer_open, R.string.drawer_close);

            mDrawerLayout.addDrawerListener(settingsDrawerToggle);

            settingsDrawerToggle.syncState();

            // Most branches close the drawers right after acting. Backup and restore close them
            // from their callbacks, and delete_account and the sign-in prompts leave them open.
            // Returning false leaves no item shown as selected.
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    int itemId = menuItem.getItemId();
                    if (itemId == R.id.action_signinout) {
                        getActiveFragment().openSkyscapeAccountLinkScreen(false);
                        mDrawerLayout.closeDrawers();

                    } else if (itemId == R.id.action_backup) {
                        backupData();
                        mDrawerLayout.closeDrawers();

                    } else if (itemId == R.id.action_group_name) {
                        // Matches the visibility switch above: interactive-form titles back up,
                        // other titles redeem a voucher.
                        if(IsInteractiveForm)
                            backupData();
                        else
                            redeemCode();
                        mDrawerLayout.closeDrawers();
                    } else if (itemId == R.id.action_faq) {
                        openWebViewActivity(getResources().getString(R.string.faq_url), true, false);
                        mDrawerLayout.closeDrawers();

                    } else if (itemId == R.id.action_about) {
                        getActiveFragment().showAboutScreen();
                        mDrawerLayout.closeDrawers();

                    } else if (itemId == R.id.action_purchase) {
                        getActiveFragment().shoppingCartClickAction();
                        mDrawerLayout.closeDrawers();
                    } else if (itemId == R.id.action_report_issue) {
                        reportIssue();
                        mDrawerLayout.closeDrawers();

                    } else if (itemId == R.id.action_send_feedback) {
                        sendFeedback();
                        mDrawerLayout.closeDrawers();
                    } else if (itemId == R.id.action_swipe_to_surf) {
                        // Flips the stored swipe setting and tells the user which state it is now
                        // in.
                        SharedPreferanceManager mInstance = SharedPreferanceManager.getInstance();
                        if (mInstance.getUseSwipeFeature()) {
                            Toast.makeText(HomeActivity.this, "Swipe to surf through topics turned off", Toast.LENGTH_SHORT).show();
                            mInstance.setUseSwipeFeature(false);
                        } else {
                            Toast.makeText(HomeActivity.this, "Swipe to surf through topics turned on", Toast.LENGTH_SHORT).show();
                            mInstance.setUseSwipeFeature(true);
                        }
                        mDrawerLayout.closeDrawers();
                    } else if (itemId == R.id.action_share_app) {
                        shareApp();
                        mDrawerLayout.closeDrawers();

                    } else if (itemId == R.id.action_rate_app) {
                        // Rating needs a connection: online users go to the store listing, offline
                        // users get a notice dialog.
                        if (NetworkInfoUtility.isConnectedToInternet(HomeActivity.this))
                            sendUserToPlayStore();
                        else
                            showNoInternetDialog();
                        mDrawerLayout.closeDrawers();
                    } else if (itemId == R.id.action_manage_subscriptions) {
                        // The address is the manage_subscriptions_url resource followed by
                        // ?package= and this app's package name, opened in an external browser.
                        String url = getResources().getString(R.string.manage_subscriptions_url) + "?package" + "=" + getApplicationContext().getPackageName();
                        AppUtils.openInExternalBrowser(url, HomeActivity.this);
                        mDrawerLayout.closeDrawers();

                    } else if (itemId == R.id.action_backup_data) {
                        // The customer id anonymous means no signed-in account; backup and restore
                        // then show the sign-in prompt instead.
                        if (!PrefUtils.getSkyscapeCustomerId().equals("anonymous")) {
                            DialogUtils.showDialogProgress(Objects.requireNonNull(getActiveFragment()).getActivity(), "Backup in progress", true);
                            TopicHistoryAndBookmarkBackup topicHistoryAndBookmarkBackup = new TopicHistoryAndBookmarkBackup(getResources(), getApplicationContext());
                            // Only a reply with status success counts. That path posts the
                            // progress stop and toast to the main looper; any other reply or a
                            // failure stops the progress dialog and shows a message directly.
                            topicHistoryAndBookmarkBackup.backup(new GeneralCallBack<TopicHistoryAndBookmarkApiResponse>() {
                                @Override
                                public void onSuccess(TopicHistoryAndBookmarkApiResponse topicHistoryAndBookmarkAPiResponse) {
                                    if (topicHistoryAndBookmarkAPiResponse != null && topicHistoryAndBookmarkAPiResponse.getStatus().equals("success")) {
                                        new Handler(Looper.getMainLooper()).post(() -> {
                                            stopDialogProgress();
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.history_bookmark_backup_success_message), Toast.LENGTH_LONG).show();
                                        });
                                    } else {
                                        stopDialogProgress();
                                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                                    }

                                }

                                @Override
                                public void onFailure(String message) {
                                    stopDialogProgress();
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                                }

                                // Passing false to showDialogProgress is how this flow hides the
                                // progress dialog; the drawers close at the same time.
                                private void stopDialogProgress() {
                                    DialogUtils.showDialogProgress(Objects.requireNonNull(getActiveFragment()).getActivity(), "koi gal nai", false);
                                    mDrawerLayout.closeDrawers();
                                }
                            });
                        } else {
                            showLoginDialog();
                        }

                    } else if (itemId == R.id.action_restore_data) {
                        if (!PrefUtils.getSkyscapeCustomerId().equals("anonymous")) {
                            DialogUtils.showDialogProgress(Objects.requireNonNull(getActiveFragment()).getActivity(), "Restore in progress", true);
                            TopicHistoryAndBookmarkRestore topicHistoryAndBookmarkRestore = new TopicHistoryAndBookmarkRestore(getResources(), getApplicationContext());
                            topicHistoryAndBookmarkRestore.restore(new GeneralCallBack<TopicHistoryAndBookmarkApiResponse>() {
                                @Override
                                public void onSuccess(TopicHistoryAndBookmarkApiResponse svResponse) {
                                    // Any reply whose status isn't failure is treated as data:
                                    // history and then bookmarks are restored before the progress
                                    // dialog is hidden. A null reply or a failure status shows
                                    // Data not available.
                                    if (svResponse != null && !Objects.equals(svResponse.getStatus(), "failure")) {
                                        topicHistoryAndBookmarkRestore.restoreTopicHistory(svResponse.getData().getTopicsHistory());
                                        topicHistoryAndBookmarkRestore.restoreTopicBookmark(svResponse.getData().getTopics());
                                        DialogUtils.showDialogProgress(Objects.requireNonNull(getActiveFragment()).getActivity(), "", false);
                                        mDrawerLayout.closeDrawers();
                                        Toast.makeText(getApplicationContext(), R.string.history_bookmark_restore_success_message, Toast.LENGTH_LONG).show();

                                    } else {
                                        DialogUtils.showDialogProgress(Objects.requireNonNull(getActiveFragment()).getActivity(), "", false);
                                        Toast.makeText(getApplicationContext(), "Data not available", Toast.LENGTH_LONG).show();
                                        mDrawerLayout.closeDrawers();

                                    }
                                }

                                @Override
                                public void onFailure(String message) {
                                    DialogUtils.showDialogProgress(Objects.requireNonNull(getActiveFragment()).getActivity(), "", false);
                                    mDrawerLayout.closeDrawers();
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                }
                            });

                        } else {
                            showLoginDialog();
                        }

                    } else if (itemId == R.id.delete_account) {
                        showDeleteConfirmationDialog();
                    }
                    return false;
                }
            });

        }
    }

    /**
     * Yes opens the account deletion page in WebViewActivity with request code 12.
     * onActivityResult then re-checks the account status, so an account the server now reports as
     * Deactivated gets unlinked here.
     */
    private void showDeleteConfirmationDialog() {
        AlertDialog dialog = DialogUtils.getTwoButtonDialog(this, "Alert", getString(R.string.delete_account_confirmation_message), "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("web_view_url", "https://publisher.example/DeleteAccount/DeleteMyAccount.aspx");
                intent.putExtra("is_opened_for_delete_account", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 12);
            }
        }, "No", null);
        dialog.show();
    }

    /**
     * Loads the drawer logo from downloaded contents under the key product key, a dot and an
     * edition. Purchased users with a stored edition use it; others use the title's sample
     * edition. Product key abc with edition pro looks up abc.pro. Without a connected manager or a
     * title the previous bitmap, if any, is kept.
     */
    private void updateDrawerTitleLogo() {
        SkyscapeTitleAPI titleManager = getTitleManager();
        String customerID = PrefUtils.getSkyscapeCustomerId();
        String productKeyName = getApplicationContext().getResources().getString(R.string.product_key_name);
        if (titleManager != null) {

            Boolean isPurchased = DataManager.getInstance(getApplicationContext()).isPurchasedUser();
            if (isPurchased && PrefUtils.getPurchasedEdition() != null) {
                mLogoFromContents = titleManager.getTitleLogoFromContents(customerID, productKeyName + "." + PrefUtils.getPurchasedEdition(), isPurchased);
            } else if (title != null) {
                mLogoFromContents = titleManager.getTitleLogoFromContents(customerID, productKeyName + "." + title.getSample(), isPurchased);
            }
        }

        if (mLogoFromContents != null) {
            mTitleLogo.setImageBitmap(mLogoFromContents);

        }

        if (BillingUtilsKt.getInAppSubscriptionList().isEmpty()) {
            manageSubscription.setVisible(false);
        } else {
            manageSubscription.setVisible(true);
        }
    }

    /**
     * Anonymous users must sign in first; showLoginDialog opens the account screen with the redeem
     * flag set.
     */
    private void redeemCode() {
        if (PrefUtils.getSkyscapeCustomerId().equals("anonymous")) {
            // Prompt user to register/login
            showLoginDialog();

        } else {
            showRedeemDialog();
        }
    }

    /**
     * Continue opens the account-link screen with the redeem flag true, which reaches that screen
     * as isVoucherRedeemAttempted; Cancel only closes the dialog.
     */
    private void showLoginDialog() {
        String title = getApplicationContext().getResources().getString(R.string.shortName);
        String message = getApplicationContext().getResources().getString(R.string.msg_sign_in_to_redeem);
        String button1 = getApplicationContext().getResources().getString(R.string.label_continue);
        String button2 = getApplicationContext().getResources().getString(R.string.label_cancel);
        AlertDialog mAlertDialog = DialogUtils.getTwoButtonDialog(HomeActivity.this, title, message, button1,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        getActiveFragment().openSkyscapeAccountLinkScreen(true);
                    }
                }, button2, null);
        mAlertDialog.show();
    }

    /**
     * Submit sends the entered code to the serial/voucher availability call only when no receipt
     * is recorded. The answer arrives later through SNOrVoucherAvailabilityListener, which is why
     * the dialog is kept in mRedeemDialog.
     */
    private void showRedeemDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
        alert.setTitle(getResources().getString(R.string.shortName));
        alert.setMessage("");
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.popup_group, null);
        final EditText voucher_input = (EditText) dialogView.findViewById(R.id.group_name);
        alert.setView(dialogView);
        alert.setPositiveButton(getResources().getString(R.string.label_submit),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Read the entered voucher code.
                        String voucher = voucher_input.getText().toString();
                        if (!PrefUtils.isReceiptAvailable()) {
                            apiCallForSNOrVoucherAvailability(voucher);
                        }
                    }
                });

        alert.setNegativeButton(getResources().getString(R.string.label_cancel), null);
        mRedeemDialog = alert.create();
        mRedeemDialog.show();
    }

    /**
     * Reads purchaseInformation.json from the title manifest folder and runs the expiry check for
     * its side effects, the pref reset and the expiry dialog. A missing or unparsable file is
     * logged and changes nothing.
     */
    private void checkForContentExpirationDate() {

        String title_manifest_folder_location = TitleSchemaHelper
                .getTitleManifestStorePath(getApplicationContext())
                + File.separator;
        try {
            JSONObject data = new JSONObject(FileUtils.readFile(getApplicationContext(),
                    title_manifest_folder_location + "purchaseInformation.json"));
            checkVoucherOrSerialNumberIsExpired(data);

        } catch (Exception e) {
            FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
            Log.i(TAG, "ContentExpirationError :: " + e);
        }
    }

    /**
     * Both delete helpers do nothing while the title manager is disconnected.
     */
    private void deleteSampleContentsIfExists() {
        SkyscapeTitleAPI titleManager = getTitleManager();
        if (titleManager != null) {
            titleManager.deleteSampleContents();
        }
    }

    /**
     * Removes the current customer's full contents; setIsReceiptAvailableAndPurchasedEdition calls
     * this when no receipt, voucher or serial number backs a purchase.
     */
    private void deleteFullContentsIfExists() {
        SkyscapeTitleAPI titleManager = getTitleManager();
        if (titleManager != null) {
            titleManager.deleteFullContents(PrefUtils.getSkyscapeCustomerId());
        }
    }

    /**
     * Sets the shared title from the main manifest by product key. When online and a title exists,
     * voucher days are fetched on a new thread, because getVoucherDays makes a blocking network
     * call. With the manager disconnected the title is left as it was.
     */
    protected void setTitleInformationFromMainManifest() {

        SkyscapeTitleAPI titleManager = getTitleManager();
        if (titleManager != null) {
            title = titleManager.getTitle(getResources().getString(R.string.product_key_name));

            if (NetworkInfoUtility.isConnectedToInternet(this)) {
                if (title != null) {

                    final String productID = title.getCurrentEditionInAppProductID();
                    final String productkey = getResources().getString(R.string.product_key_name);

                    new Thread(() -> getVoucherDays("Register", productkey, productID)).start();

                }
            }
        }
    }

    /**
     * The back-stack entry is named with the fragment's tag, which is what lets getActiveFragment
     * find the home fragment from the entry name.
     */
    private void initHomeFragment(Bundle savedInstanceState) {

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            HomeScreenFragment homeScreenFragment = new HomeScreenFragment();
            transaction.add(R.id.fragment_container, homeScreenFragment,
                    homeScreenFragment.getFragmentTag()).addToBackStack(homeScreenFragment.getFragmentTag());
            transaction.commit();
        }
    }

    /**
     * Disconnects only when onDisconnected hasn't already dropped the manager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSkyscapeTitleManager != null) {
            mSkyscapeTitleManager.disconnect();
        }
    }

    /**
     * Returns null until onConnected and after onDisconnected. Callers check for null before use.
     */
    @Override
    public SkyscapeTitleAPI getTitleManager() {
        if (mSkyscapeTitleManager != null && mSkyscapeTitleManager.isConnected()) {
            return mSkyscapeTitleManager.getTitleManager();
        }
        return null;
    }

    /**
     * Refreshes purchase info and contents once after returning from the purchase screen,
     * registers the receivers, may resume an extraction, may show the rate dialog and marks the
     * activity running for the billing dialogs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (PrefUtils.isFromPurchaseScreen()) {
            setTitleAndPurchaseInfo();
            downloadOrUpdateTitleContents();
            // The flag is cleared after use, so the refresh runs only once per return from the
            // purchase screen.
            PrefUtils.setIsFromPurchaseScreen(false);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(SkyscapeDownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(SkyscapeDownloadManager.ACTION_TITLE_MANIFEST_DOWNLOAD);
        filter.addAction(SkyscapeDownloadManager.ACTION_DOWNLOAD_PAUSED);
        filter.addAction(SkyscapeDownloadManager.ACTION_DOWNLOAD_RESUMED);
        filter.addAction(SkyscapeDownloadManager.ACTION_DOWNLOAD_CANCELLED);
        filter.addAction(SkyscapeDownloadManager.ACTION_DOWNLOAD_PROGRESS);
        filter.addAction(SkyscapeDownloadManager.ACTION_EXTRACT);

        // On Android 8.0 and later the receiver is registered with RECEIVER_NOT_EXPORTED. The flag
        // skips a second registration and lets onResume register again after onPause or
        // extractionCompleted released it.
        if (!mIsRegistered) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                this.registerReceiver(progressReceiver, filter, RECEIVER_NOT_EXPORTED);
            else
                this.registerReceiver(progressReceiver, filter);
            mIsRegistered = true;
        }


        // Each of these three is paired with unRegisterListener in onPause.
        mUserInfoListener.registerListener(getApplicationContext());
        mCatalogUpdateListener.registerListener(getApplicationContext());
        mSNOrVoucherAvailabilityListener.registerListener(getApplicationContext());


        DownloadEntity currentDownloadEntity = PrefUtils.getCurrentDownloadEntity();
        if (currentDownloadEntity != null) {
            // When the saved download entity has status 5 and indices aren't marked available, the
            // download manager is asked to complete extraction.
            if (currentDownloadEntity.getDownloadStatus() == 5 && !PrefUtils.getIndicesAvailable()) {
                skyscapeDownloadManager.extractComplete(true);
            }
        }
        showRateAppDialog();
        isActivityRunning = true;
        if (getResources().getString(R.string.useFirebase).equals("true")) {
            AnalyticsManager.registerInAppMessagingListener();
        }
    }

    /**
     * Shows the rate dialog only when the show flag is set, seven days have passed since the last
     * ask and do-not-ask isn't set. Every button that acts records now as the last asked time. The
     * flag is cleared as soon as the dialog is shown, so it appears at most once until something
     * sets the flag again.
     */
    private void showRateAppDialog() {
        if (PrefUtils.toShowRateTheApp()) {
            Date now = new Date();
            Date lastAskedTime = PrefUtils.getLastAskedRateAppDate();

            if (DateUtils.isSevenDaysElapsed(lastAskedTime, now) && !PrefUtils.isRateAppDoNotAskSet()) {
                new RateAppDialog(this) {
                    @Override
                    protected void onBtnRateNowClicked() {
                        if (NetworkInfoUtility.isConnectedToInternet(HomeActivity.this)) {
                            sendUserToPlayStore();
                            PrefUtils.setLastAskedRateAppDate(new Date().getTime());
                        } else
                            showNoInternetDialog();
                    }

                    @Override
                    protected void onBtnShareFeedbackClicked() {
                        if (NetworkInfoUtility.isConnectedToInternet(HomeActivity.this)) {
                            sendFeedback();
                            PrefUtils.setLastAskedRateAppDate(new Date().getTime());
                        } else
                            showNoInternetDialog();
                    }

                    @Override
                    protected void onBtnCloseClicked() {
                        dismiss();
                        PrefUtils.setLastAskedRateAppDate(new Date().getTime());
                    }

                    @Override
                    protected void onBtnAlreadyRatedClicked() {
                        // The already-rated branch opens a second dialog; its don't-ask button
                        // sets the do-not-ask mark that blocks every later prompt.
                        new AlreadyRatedAppDialog(HomeActivity.this) {
                            @Override
                            protected void onBtnUpdateClicked() {
                                if (NetworkInfoUtility.isConnectedToInternet(HomeActivity.this)) {
                                    sendUserToPlayStore();
                                    PrefUtils.setLastAskedRateAppDate(new Date().getTime());
                                } else
                                    showNoInternetDialog();
                            }

                            @Override
                            protected void onBtnDontAskAgainClicked() {
                                PrefUtils.markRateAppDoNotAsk(true);
                            }

                            @Override
                            protected void onBtnCloseClicked() {
                                dismiss();
                                PrefUtils.setLastAskedRateAppDate(new Date().getTime());

                            }
                        }.show();
                    }
                }.show();
                // Cleared right after showing, whatever the user picks.
                PrefUtils.setToShowRateTheApp(false);
            }
        }
    }

    /**
     * Offline notice with one OK button that cancels it; used by the rating and feedback actions.
     */
    private void showNoInternetDialog() {
        String title = getResources().getString(R.string.shortName);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
        alertDialog.setTitle(title);
        alertDialog.setMessage("Please check your internet connection!");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        AlertDialog alert = alertDialog.create();
        if (!alert.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Opens the store app through the market scheme; if no app handles that, the same listing
     * opens as an https store page.
     */
    private void sendUserToPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
            Uri uri2 = Uri.parse("https://play.google.com/store/apps/details?id="
                    + getApplicationContext().getPackageName());
            startActivity(new Intent(Intent.ACTION_VIEW, uri2));

        }

    }


    /**
     * Mirrors onResume: releases the progress receiver if it is still registered, the three
     * listeners and Firebase in-app messaging, and marks the activity not running so billing
     * dialogs wait.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mIsRegistered) {
            this.unregisterReceiver(progressReceiver);
            mIsRegistered = false;
        }


        mUserInfoListener.unRegisterListener(getApplicationContext());
        mCatalogUpdateListener.unRegisterListener(getApplicationContext());
        mSNOrVoucherAvailabilityListener.unRegisterListener(getApplicationContext());
        isActivityRunning = false;
        if (getResources().getString(R.string.useFirebase).equals("true")) {
            AnalyticsManager.unregisterInAppMessagingListener();
        }
    }

    /**
     * Back first closes an open start drawer, then an open end drawer. Otherwise the active
     * fragment gets the first chance: home closes its info popup or community blur before leaving,
     * the list screen closes its popup, and the topic screen runs its own back step while
     * notGetBackState is true. Only then does the default back run.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
        } else {
            if (getActiveFragment() instanceof HomeScreenFragment) {
                // Home pops its back-stack entry itself before the default handling runs.
                HomeScreenFragment homeScreenFragment = (HomeScreenFragment) getActiveFragment();
                if (homeScreenFragment.getPopStatus()) {
                    homeScreenFragment.dismissInfoPopUp();
                } else if (homeScreenFragment.isBlurViewVisible()){
                    homeScreenFragment.hideCommunity();
                }  else {
                    getSupportFragmentManager().popBackStack();
                    super.onBackPressed();
                }
            } else if (getActiveFragment() instanceof HierarchicalListFragment) {
                HierarchicalListFragment listFragment = (HierarchicalListFragment) getActiveFragment();
                if (listFragment.getPopStatus()) {
                    listFragment.dismissPopUp();
                } else {
                    super.onBackPressed();
                }
            } else if (getActiveFragment() instanceof TopicFragment) {
                TopicFragment topicFragment = (TopicFragment) getActiveFragment();
                if (topicFragment.notGetBackState()) {
                    topicFragment.performBackOperation();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Returns the fragment whose tag equals the name of the top back-stack entry, or null for an
     * empty stack. This works for entries named with their fragment's tag, as initHomeFragment
     * does; the cast expects a BaseFragment.
     */
    private BaseFragment getActiveFragment() {

        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }
        String tag = getSupportFragmentManager()
                .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1)
                .getName();

        return (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);

    }

    /**
     * Anonymous users get a sign-in prompt; signed-in users run BackupAction with DataManager's
     * user id.
     */
    private void backupData() {

        if (PrefUtils.getSkyscapeCustomerId().equals("anonymous")) {
            // Prompt user to register/login
            String title = getApplicationContext().getResources().getString(R.string.shortName);
            String message = getApplicationContext().getResources().getString(R.string.msg_sign_in_to_backup);
            String button1 = getApplicationContext().getResources().getString(R.string.label_continue);
            String button2 = getApplicationContext().getResources().getString(R.string.label_cancel);
            AlertDialog mAlertDialog = DialogUtils.getTwoButtonDialog(HomeActivity.this, title, message, button1,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            openSkyscapeAccountLinkScreen(false);
                        }
                    }, button2, null);
            mAlertDialog.show();

        } else {
            new BackupAction(HomeActivity.this, DataManager.getInstance(getApplicationContext()).getUSER_ID()).invoke();
        }
    }

    /**
     * Same sign-in gate as backupData; signed-in users restore from the server by customer id.
     */
    private void restoreData() {

        String uuid = PrefUtils.getSkyscapeCustomerId();
        if (uuid.equals("anonymous")) {
            // Prompt user to register/login
            String title = getApplicationContext().getResources().getString(R.string.shortName);
            String message = getApplicationContext().getResources().getString(R.string.msg_sign_in_to_backup);
            String button1 = getApplicationContext().getResources().getString(R.string.label_continue);
            String button2 = getApplicationContext().getResources().getString(R.string.label_cancel);
            AlertDialog mAlertDialog = DialogUtils.getTwoButtonDialog(HomeActivity.this, title, message, button1,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            openSkyscapeAccountLinkScreen(false);
                        }
                    }, button2, null);
            mAlertDialog.show();

        } else {
            restoreDataFromServer(uuid);
        }
    }

    /**
     * Blocked with a toast while the download service runs. With no signed-in id, null or
     * anonymous, it opens registration with request code 7, otherwise the account-link screen with
     * code 1; onActivityResult routes both results to handleLoginOrRegistration. The flag travels
     * as isVoucherRedeemAttempted.
     */
    public void openSkyscapeAccountLinkScreen(boolean reedemVoucherDialog) {
        if (AppUtils.isServiceRunning()) {
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.msg_download_progress),
                    Toast.LENGTH_LONG).show();
        } else {
            String userId = PrefUtils.getSkyscapeCustomerId();
            if (userId == null || userId.equals("anonymous")) {
                Intent intent = new Intent(HomeActivity.this, RegistrationWebActivity.class);
                intent.putExtra("isVoucherRedeemAttempted", reedemVoucherDialog);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 7);
            } else {
                Intent intent = new Intent(HomeActivity.this, SkyscapeAccountLinkActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Acts on the account_link_action extra. For link, a purchased user's contents move from the
     * anonymous folder to the signed-in id, then purchase info refreshes, the label turns to Sign
     * Out, user info is fetched and an interrupted voucher redeem resumes with the voucherCode
     * extra. For unlink, unlinkAccount runs and a toast confirms. A null action only logs.
     */
    private void handleLoginOrRegistration(Intent data) {

        String accountLinkAction = data.getStringExtra("account_link_action");
        boolean reedemVoucherDialog = data.getBooleanExtra("askForRedeemDialog", false);
        String userID;

        Log.i(TAG, "reedemVoucherDialog :: " + reedemVoucherDialog);

        if (accountLinkAction != null) {
            SkyscapeAccountUtils.setSkyscapeAccountLinkingInfo(getApplicationContext());

            if (DataManager.getInstance(getApplicationContext()).isPurchasedUser()) {
                if (accountLinkAction.equals("link")) {
                    String signedInUserID = PrefUtils.getSkyscapeCustomerId();
                    moveContentsToAnotherFolder("anonymous", signedInUserID);
                    if (getResources().getString(R.string.useFirebase).equals("true")) {
                        Map<String, String> properties = new HashMap<>();
                        properties.put("userId", signedInUserID);
                        mAnalyticsManager.logFirebaseEvent("Logged_IN_as", properties);
                    }
                }
            }
            // Purchase info is refreshed after the folder move above, so it reads the contents now
            // stored under the signed-in id.
            if (accountLinkAction.equals("link")) {
                setTitleAndPurchaseInfo();
                if(IsInteractiveForm) {
                    checkForBackupOnServer(PrefUtils.getSkyscapeCustomerId());
                }
                showSignOutOption();
                fetchUserInfoFromServer();
                // A redeem started before sign-in carries its code back here and is sent to the
                // availability call without reopening the dialog.
                boolean isVoucherRedeemAttempted = data.getBooleanExtra("isVoucherRedeemAttempted", false);
                Log.i(TAG, "isVoucherRedeemAttempted :: " + isVoucherRedeemAttempted);

                if (isVoucherRedeemAttempted) {
                    apiCallForSNOrVoucherAvailability(data.getStringExtra("voucherCode"));
                }
                if (getResources().getString(R.string.useFirebase).equals("true")) {
                    userID = PrefUtils.getSkyscapeCustomerId();
                    Map<String, String> properties = new HashMap<>();
                    properties.put("userId", userID);
                    mAnalyticsManager.logFirebaseEvent("Logged_IN_as", properties);
                }
            }
            // The unlinked id comes from the result extra, not from prefs, so the contents move
            // out of the folder of the user who signed out.
            if (accountLinkAction.equals("unlink")) {
                String unlinkedUserID = data.getStringExtra("user_id");
                unlinkAccount(unlinkedUserID);
                Toast.makeText(getApplicationContext(),
                        String.format(Locale.getDefault(),
                                getResources().getString(R.string.msg_act_unlink)),
                        Toast.LENGTH_SHORT).show();
            }

            // askForRedeemDialog reopens the redeem dialog after either a link or an unlink.
            if (reedemVoucherDialog) {
                showRedeemDialog();
            }

        } else {
            Log.i(TAG, "accountLinkAction is null.");
        }
    }

    /**
     * Request codes 1 and 7 come from the account screens and 12 from the deletion page; a code 2
     * result is read for view_sample_topics. Every result, with or without data, is then forwarded
     * to the active fragment, and any exception there is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 1
                    || requestCode == 7) {
                handleLoginOrRegistration(data);
            } else if (requestCode == 2) {
                boolean isOpenSampleTOC = data.getBooleanExtra(
                        "view_sample_topics", false);
                // When not viewing sample topics, pops from the starting count down to one entry:
                // with 4 entries, 3 pops are queued, leaving the bottom home entry.
                if (!isOpenSampleTOC) {
                    // To remove the intermediate toc screens from back stack.
                    for (int count = getSupportFragmentManager().getBackStackEntryCount(); count > 1; count--) {
                        getSupportFragmentManager().popBackStack();
                    }
                }
            } else if (requestCode == 12) {
                // After the deletion page, the drawers close and the server status check decides
                // whether to unlink.
                mDrawerLayout.closeDrawers();
                unlinkAccountOnAccountDeactivation();
            }
        }
        try {
            getActiveFragment().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
        }
    }

    /**
     * Online and not yet accepted: shows the license as a dialog fragment tagged dialog, removing
     * any earlier fragment with that tag first. Offline: shows a dialog whose OK closes the
     * activity.
     */
    private void showEULA() {
        if (NetworkInfoUtility.isConnectedToInternet(this)) {
            if (!PrefUtils.isEulaAccepted()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.addToBackStack(null);
                EndUserLicenseFragment newFragment = new EndUserLicenseFragment();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                newFragment.show(ft, "dialog");
            }
        } else {
            showDialogWithMessage();
        }
    }

    /**
     * Marks the account unlinked, refreshes link info, moves a purchased user's contents from
     * userID to anonymous, switches the drawer to Sign In and logs User_Signed_Out when analytics
     * is on.
     */
    private void unlinkAccount(String userID) {
        PrefUtils.markSkyscapeAccountLinkStatus(false);
        SkyscapeAccountUtils.setSkyscapeAccountLinkingInfo(getApplicationContext());
        if (DataManager.getInstance(getApplicationContext()).isPurchasedUser()) {
            moveContentsToAnotherFolder(userID, "anonymous");
        }
        showSignInOption();
        Map<String, String> properties = new HashMap<>();
        if (mAnalyticsManager != null)
            mAnalyticsManager.logFirebaseEvent("User_Signed_Out", properties);
    }

    /**
     * Shares a text built from app_link_description with the long app name and the store address.
     * The Facebook app gets only the store address through replacement extras keyed by its
     * package. With no share target a toast is shown.
     */
    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(intent, getString(R.string.share_via));

        String description = String.format(Locale.getDefault(),
                getApplicationContext().getResources().getString(R.string.app_link_description),
                getApplicationContext().getResources().getString(R.string.longName),
                "https://play.google.com/store/apps/details?id="
                        + getApplicationContext().getPackageName());
        try {
            // start the share activity
            intent.putExtra(Intent.EXTRA_TEXT, description);

            Bundle facebookExtras = new Bundle();
            facebookExtras.putString(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id="
                            + getApplicationContext().getPackageName());
            Bundle replacementExtras = new Bundle();
            replacementExtras.putBundle("com.facebook.katana", facebookExtras);

            shareIntent.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, replacementExtras);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            // no app to share with; show toast
            FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
            String msg = HomeActivity.this.getResources().getString(
                    R.string.install_app_to_share);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the in-app review flow; the drawer's rate item opens the store listing instead.
     */
    public void rateApp() {
        new InAppReviewManager(getApplicationContext()).startReview(this);
    }

    /**
     * Order matters: the manifest step sets title, which the customer-info request and the receipt
     * check both need. Signed-in users' customer info is fetched and saved. While no download
     * service runs, receipt state refreshes and, with no receipt, the server is asked about serial
     * or voucher purchases. The expiry check runs last.
     */
    public void setTitleAndPurchaseInfo() {
        setTitleInformationFromMainManifest();
        setVoucherInformation();
        if (!PrefUtils.getSkyscapeCustomerId().equals("anonymous")) {
            String userID = PrefUtils.getSkyscapeCustomerId();
            String productKey = getResources().getString(R.string.product_key_name);
            if (title != null) {
                String productID;
                // The customer-info request names the purchased product when there is one,
                // otherwise the title's current in-app product.
                if (DataManager.getInstance(getApplicationContext()).isPurchasedUser())
                    productID = PrefUtils.getPurchasedProductId();
                else
                    productID = title.getCurrentEditionInAppProductID();
                WebServiceManager.getINSTANCE()
                        .getCustomerInfo(userID, productKey, productID, stringResponse -> {
                            saveCustomerInfo(stringResponse);
                            return null;
                        });
            }
        }
        // Receipt and availability checks are skipped while the download service runs and are
        // repeated by later calls.
        if (!AppUtils.isServiceRunning()) {
            setIsReceiptAvailableAndPurchasedEdition();
            if (!PrefUtils.isReceiptAvailable()
                    && !PrefUtils.getSkyscapeCustomerId().equals("anonymous")) {
                apiCallForSNOrVoucherAvailability(null);
            }
        }
        checkForContentExpirationDate();
    }

    /**
     * Overwrites the customer info file in the title manifest folder with the raw reply text. A
     * null reply is ignored and write errors are logged.
     */
    private void saveCustomerInfo(String stringResponse) {
        if (stringResponse == null) return;
        try {
            String title_manifest_folder_location = TitleSchemaHelper.getTitleManifestStorePath(getApplicationContext())
                    + File.separator;
            String path = title_manifest_folder_location + TitleSchemaHelper.CUSTOMER_INFO_FILE;
            File catalogFile = new File(path);
            if (!catalogFile.exists())
                catalogFile.createNewFile();
            FileWriter fileWriter = new FileWriter(path);
            fileWriter.write(stringResponse);
            fileWriter.flush();
            fileWriter.close();

        } catch (IOException e) {
            FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Both support screens open ContactSupportActivity; the extra key, send_feedback or
     * report_issue, selects the mode and carries the header text.
     */
    private void sendFeedback() {
        Intent intent = new Intent(HomeActivity.this, ContactSupportActivity.class);
        intent.putExtra("send_feedback",
                getApplicationContext().getResources().getString(R.string.header_send_feedback));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void reportIssue() {
        Intent intent = new Intent(HomeActivity.this, ContactSupportActivity.class);
        intent.putExtra("report_issue",
                getApplicationContext().getResources().getString(R.string.header_report_issue));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Skipped when offline; anonymous is passed as the last argument.
     */
    private void fetchUserInfoFromServer() {
        String customerID = PrefUtils.getSkyscapeCustomerId();
        String emailAddress = PrefUtils.getSkyscapeUserName();
        if (ConnectionDetector.isConnected()) {
            SkyscapeTitleManager.fetchUserInfoFromServer(getApplicationContext(), customerID, emailAddress,
                    "anonymous");
        }
    }

    /**
     * Moves downloaded contents between user folders with the current purchased flag; does nothing
     * while the title manager is disconnected.
     */
    public void moveContentsToAnotherFolder(String sourceUserID, String destinationUserID) {
        SkyscapeTitleAPI skyscapeTitleManager = getTitleManager();
        if (skyscapeTitleManager != null) {
            skyscapeTitleManager.moveContentsToAnotherFolder(sourceUserID, destinationUserID,
                    DataManager.getInstance(getApplicationContext()).isPurchasedUser());
        }
    }

    /**
     * Launches the library app when installed, otherwise offers a dialog whose install button goes
     * to its store link.
     */
    private void checkAndOpenLibraryApp() {
        if (!SkyscapeAccountUtils.isSkyscapeAppInstalled(getApplicationContext(),
                "com.telbeza.android.ui")) {
            showSMLAppNotInstalledDialog();
        } else {
            Intent installedAppIntent = getPackageManager()
                    .getLaunchIntentForPackage("com.telbeza.android.ui");
            startActivity(installedAppIntent);
        }
    }

    private void showSMLAppNotInstalledDialog() {
        String title = getResources().getString(R.string.not_installed);
        String message = String.format(Locale.getDefault(),
                getResources().getString(R.string.app_not_installed), "SML Library");
        String positive_button = getResources().getString(R.string.install_now);
        String negative_button = getResources().getString(R.string.not_now);
        AlertDialog mAlertDialog = DialogUtils.getTwoButtonDialog(HomeActivity.this, title, message,
                positive_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SkyscapeApplicationsUtils.smlAppLinking(HomeActivity.this);
                    }
                }, negative_button, null);

        mAlertDialog.show();
    }

    private void checkAndOpenBuzz() {
        if (!SkyscapeAccountUtils.isSkyscapeAppInstalled(getApplicationContext(),
                "com.telbeza.buzz")) {
            String appName = "Buzz";
            String appPackage = "com.telbeza.buzz";
            showBuzzOrBuzzContinuumNotInstalledDialog(appName, appPackage);
        } else {
            Intent installedAppIntent = getPackageManager()
                    .getLaunchIntentForPackage("com.telbeza.buzz");

            startActivity(installedAppIntent);
        }
    }

    /**
     * Unlike the other companion-app openers, this one skips a null launch intent.
     */
    private void checkAndOpenBuzzContinuum() {
        if (!SkyscapeAccountUtils.isSkyscapeAppInstalled(getApplicationContext(),
                "com.telbeza.buzzcontinuum")) {
            String appName = "Buzz-Continuum";
            String appPackage = "com.telbeza.buzzcontinuum";
            showBuzzOrBuzzContinuumNotInstalledDialog(appName, appPackage);
        } else {
            Intent installedAppIntent = getPackageManager()
                    .getLaunchIntentForPackage("com.telbeza.buzzcontinuum");

            if (installedAppIntent != null)
                startActivity(installedAppIntent);
        }
    }

    /**
     * Logs community access, then opens the community web address with a view intent when the
     * companion app is installed, or offers its store page. The opened event is logged in both
     * cases.
     */
    private void checkAndOpenBuzzContinuumCommunity() {
        AnalyticsManager.communityAccessed(AnalyticsManager.AccessFrom.GALAXY);
        if (!SkyscapeAccountUtils.isSkyscapeAppInstalled(getApplicationContext(),
                "com.telbeza.buzzcontinuum")) {
            String title = getResources().getString(R.string.not_installed);
            String positive_button = getResources().getString(R.string.install_now);
            String negative_button = getResources().getString(R.string.not_now);
            AlertDialog alertDialog = DialogUtils.getTwoButtonDialog(HomeActivity.this, title,
                    "Buzz Continuum is required for accessing Communities. Would you like to install it from the Google Play Store?",
                    positive_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SkyscapeAccountUtils.redirectToSkyscapeAppOnStore(HomeActivity.this,
                                    "https://play.google.com/store/apps/details?id=",
                                    "com.telbeza.buzzcontinuum");
                        }
                    }, negative_button, null);
            alertDialog.show();
        } else {
            Intent in = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("https://community.publisher.example/communities/genuin");
            in.setData(uri);
            startActivity(in);
        }
        AnalyticsManager.communityOpened(AnalyticsManager.AccessFrom.GALAXY);
    }

    private void checkAndOpenSkillshub() {
        if (!SkyscapeAccountUtils.isSkyscapeAppInstalled(getApplicationContext(),
                "com.telbeza.skillshub")) {
            showSkillshubAppNotInstalledDialog();
        } else {
            Intent installedAppIntent = getPackageManager()
                    .getLaunchIntentForPackage("com.telbeza.skillshub");
            startActivity(installedAppIntent);
        }
    }

    private void showSkillshubAppNotInstalledDialog() {
        String title = getResources().getString(R.string.not_installed);
        String message = String.format(Locale.getDefault(),
                getResources().getString(R.string.app_not_installed), "Skillshub");
        String positive_button = getResources().getString(R.string.install_now);
        String negative_button = getResources().getString(R.string.not_now);
        AlertDialog mAlertDialog = DialogUtils.getTwoButtonDialog(HomeActivity.this, title, message,
                positive_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SkyscapeApplicationsUtils.skillshubLinking(HomeActivity.this);
                    }
                }, negative_button, null);
        mAlertDialog.show();
    }

    private void showBuzzOrBuzzContinuumNotInstalledDialog(String appName, String appPackage) {
        String title = getResources().getString(R.string.not_installed);
        String message = String.format(Locale.getDefault(),
                getResources().getString(R.string.app_not_installed), appName);
        String positive_button = getResources().getString(R.string.install_now);
        String negative_button = getResources().getString(R.string.not_now);
        AlertDialog mAlertDialog = DialogUtils.getTwoButtonDialog(
                HomeActivity.this, title,
                message, positive_button, (dialog, which) -> SkyscapeApplicationsUtils.buzzOrBuzzContinuumLinking(HomeActivity.this, appPackage), negative_button, null);
        mAlertDialog.show();
    }

    /**
     * Safe to call from any thread because the dialog is built on the UI thread; an empty message
     * shows nothing.
     */
    private void showRetiredFullContentDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!msg.isEmpty()) {
                    String title = getApplicationContext().getResources().getString(
                            R.string.shortName);
                    String button = getApplicationContext().getResources().getString(
                            R.string.label_ok);
                    AlertDialog mAlertDialog = DialogUtils.getSingleButtonDialog(HomeActivity.this,
                            title, msg, button, null);
                    mAlertDialog.show();
                }
            }
        });
    }

    /**
     * galaxy opens the start drawer; settings_galaxy and navigation_forward open the end drawer;
     * other ids open nothing. The user label and delete item are refreshed from the link state on
     * every call.
     */
    @Override
    public void openDrawer(View v) {
        int id = v.getId();
        if (id == R.id.galaxy) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        } else if (id == R.id.settings_galaxy || id == R.id.navigation_forward) {
            mDrawerLayout.openDrawer(GravityCompat.END);
        }
        if (PrefUtils.isSkyscapeAccountLinked()) {
            mSettingsSkyscapeUser.setText(PrefUtils.getSkyscapeUserName());
            mDeleteAccount.setVisible(true);
        } else {
            mSettingsSkyscapeUser.setText(getResources().getString(R.string.label_anonymous_user_settings));
            mDeleteAccount.setVisible(false);
        }
    }

    @Override
    public void closeDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mDrawerLayout.closeDrawer(GravityCompat.END);
    }

    @Override
    public boolean isDrawerOpen() {
        return (mDrawerLayout.isDrawerOpen(GravityCompat.START))
                || (mDrawerLayout.isDrawerOpen(GravityCompat.END));
    }

    /**
     * When user info arrives and Firebase is on, pushes the built user properties to analytics;
     * mAnalyticsManager is set in onCreate under the same condition.
     */
    private class UserInfoListener extends UserInfoReceiver {

        @Override
        public void userInfoFetched() {
            if (getResources().getString(R.string.useFirebase).equals("true")) {
                Map<String, String> properties = getUserPropertiesToBeSet();
                mAnalyticsManager.setProperties(properties);
            }
        }
    }

    /**
     * Turns download broadcasts into calls on the active fragment, but only when it is a
     * HomeScreenFragment; other screens ignore progress. Pause and cancel raise the poor-network
     * alert once, until progress or resume resets it.
     */
    class ProgressReceiver extends DownloadManagerReceiver {

        @Override
        public void downloadProgressed(int progress) {
            isDownloadInterruptedAlertShown = false;
            if (getActiveFragment() != null) {
                if (getActiveFragment() instanceof HomeScreenFragment) {
                    getActiveFragment().updateProgress(progress);
                }
            }

        }

        @Override
        public void extractionStarted() {
            if (getActiveFragment() != null) {
                if (getActiveFragment() instanceof HomeScreenFragment) {
                    getActiveFragment().showExtractionWaitMessage();
                }
            }
        }


        /**
         * Reloads the title from the newly downloaded manifest and stores it on the current
         * download entity, then prompts for an app update at most once per activity instance.
         */
        @Override
        public void titleManifestDownloaded(boolean successful) {
            setTitleInformationFromMainManifest();
            DownloadEntity download = PrefUtils.getCurrentDownloadEntity();
            if (download != null) {
                download.setTitle(title);
                PrefUtils.setCurrentDownloadEntity(download);
            }

            if (SkyscapeApplicationsUtils.checkIfAppUpdateRequired(HomeActivity.this) &&
                    !isUpdateDialogShown) {
                isUpdateDialogShown = true;
                SkyscapeApplicationsUtils.directUserToUpdateApplication(HomeActivity.this);
            }
        }

        @Override
        public void downloadCanceled() {

            if (getActiveFragment() != null) {
                if (getActiveFragment() instanceof HomeScreenFragment) {
                    getActiveFragment().cancelDownload();
                }
            }
            notifyDownloadInterrupted();
        }

        /**
         * Once the title manager is up and home is showing, refreshes receipt state and logos,
         * tells home extraction finished and releases the progress receiver until the next
         * onResume. Community visibility refreshes in every case.
         */
        @Override
        public void extractionCompleted() {
            if (skyScapeTitleAPiInitialize) {
                updateDrawerTitleLogo();
                if (getActiveFragment() != null) {
                    if (getActiveFragment() instanceof HomeScreenFragment) {
                        setIsReceiptAvailableAndPurchasedEdition();
                        getActiveFragment().updateHomescreenTitleLogo();
                        getActiveFragment().extractionCompleted();
                        if (mIsRegistered) {
                            HomeActivity.this.unregisterReceiver(progressReceiver);
                            mIsRegistered = false;
                        }
                    }
                }
            }
            updateCommunityVisibility();
        }

        @Override
        public void downloadPaused() {
            if (getActiveFragment() != null) {
                if (getActiveFragment() instanceof HomeScreenFragment) {
                    getActiveFragment().downloadPaused();
                }
            }
            notifyDownloadInterrupted();
        }

        @Override
        public void downloadResumed() {
            isDownloadInterruptedAlertShown = false;
            if (getActiveFragment() != null) {
                if (getActiveFragment() instanceof HomeScreenFragment) {
                    getActiveFragment().downloadResumed();
                }
            }
        }

        @Override
        public void downloadCompleted() {

        }

    }

    /**
     * Stores the time of a catalog update as a 14-digit yyyyMMddHHmmss string in the
     * America/Chicago zone, whatever the device zone is.
     */
    private class CatalogUpdateListener extends CatalogUpdateReceiver {

        @Override
        public void setCatalogLastUpdatedTime() {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
            PrefUtils.setCatalogLastUpdated(format.format(new Date()));
        }

    }

    /**
     * Loads voucher details from purchaseInformation.json into shared fields when ErrorCode is
     * success and RequestType is voucher based. Optional keys that are absent leave earlier values
     * alone, except ProductSlug, which falls back to a string resource. A missing file changes
     * nothing; parse errors are logged.
     */
    private void setVoucherInformation() {
        String title_manifest_folder_location = TitleSchemaHelper.getTitleManifestStorePath(getApplicationContext()) + File.separator;
        File purchaseInformation = new File(title_manifest_folder_location + "purchaseInformation.json");
        if (purchaseInformation.exists()) {
            try {
                JSONObject data = new JSONObject(FileUtils.readFile(getApplicationContext(), title_manifest_folder_location + "purchaseInformation.json"));

                if (data.getInt("ErrorCode") == ErrorCode.SUCCESS.value) {
                    purchaseType = data.getString("RequestType");
                    if (purchaseType.equals(RequestType.VOUCHER_BASED.value)) {

                        JSONObject voucherInfo = data.getJSONObject("Data");
                        voucherCode = voucherInfo.getString("VoucherCode");
                        if (voucherInfo.has("VoucherManifestFilePath")) {
                            voucherManifestFilePath = voucherInfo.getString("VoucherManifestFilePath");
                        }
                        if (voucherInfo.has("VoucherZipFilePath")) {
                            voucherZipFilePath = voucherInfo.getString("VoucherZipFilePath");
                        }
                        if (voucherInfo.has("Issuer")) {
                            voucherIssuerName = voucherInfo.getString("Issuer");
                        }
                        if (voucherInfo.has("CouponCode")) {
                            couponCode = voucherInfo.getString("CouponCode");
                        }
                        if (voucherInfo.has("DiscountPercentage")) {
                            discountPercentage = voucherInfo.getString("DiscountPercentage");
                        }
                        if (voucherInfo.has("ProductSlug")) {
                            skyscapeProductLink = voucherInfo.getString("ProductSlug");
                        } else {
                            skyscapeProductLink = getApplicationContext().getResources().getString(R.string.skyscapeProductLink);
                        }
                    }
                }
            } catch (Exception e) {
                FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
                FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
                FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the purchase in data has expired. If the user already holds a serial
     * number or voucher, expiry (or, for vouchers, INACTIVE status) also clears purchase prefs and
     * shows an expiry dialog; otherwise it only reports. Serial types read the first entry of the
     * Data array, vouchers the Data object. Other codes, types and parse errors give false.
     */
    private boolean checkVoucherOrSerialNumberIsExpired(JSONObject data) {
        try {
            int errorCode = data.getInt("ErrorCode");
            boolean isVoucherAvailable = PrefUtils.isVoucherBasedPurchase();
            boolean isSerialNumberAvailable = PrefUtils.isSerialNumberAvailable();
            String purchaseType = data.getString("RequestType");
            if (isSerialNumberAvailable || isVoucherAvailable) {
                if (errorCode == ErrorCode.SUCCESS.value) {
                    if (purchaseType.equals(RequestType.VOUCHER_BASED.value)) {
                        JSONObject VoucherInformation = data.getJSONObject("Data");
                        String voucherStatus = VoucherInformation.getString("VoucherStatus");

                        // INACTIVE is compared ignoring case and counts as expired only in this
                        // branch.
                        if (isVoucherContentExpired(VoucherInformation) || voucherStatus.equalsIgnoreCase("INACTIVE")) {
                            changeVoucherAndSerialNumberStats();
                            String dialogTitle = getApplicationContext().getResources().getString(R.string.shortName);
                            String dialogMessage = getApplicationContext().getResources().getString(R.string.msg_voucher_expired);
                            AlertDialog alertNotification = DialogUtils.getSingleButtonDialog(HomeActivity.this, dialogTitle, dialogMessage, getApplicationContext().getResources().getString(R.string.label_ok), null);
                            alertNotification.show();
                            return true;
                        }
                    } else if (purchaseType.equals(RequestType.SERIAL_NUMBER_BASED.value)
                            || purchaseType.equals(RequestType.SERIALNUMBER_VOUCHER_BASED.value)) {
                        JSONArray jsonArray = data.getJSONArray("Data");
                        JSONObject SNInformation = jsonArray.getJSONObject(0);
                        if (isSerialNumberBasedContentExpired(SNInformation)) {
                            changeVoucherAndSerialNumberStats();
                            String dialogTitle = getApplicationContext().getResources().getString(R.string.shortName);
                            String dialogMessage = getApplicationContext().getResources().getString(R.string.msg_SN_expired);
                            AlertDialog alertNotification = DialogUtils.getSingleButtonDialog(HomeActivity.this, dialogTitle, dialogMessage, getApplicationContext().getResources().getString(R.string.label_ok), null);
                            alertNotification.show();
                            return true;
                        }
                    }
                }
            } else {
                if (errorCode == ErrorCode.SUCCESS.value) {
                    if (purchaseType.equals(RequestType.VOUCHER_BASED.value)) {
                        JSONObject VoucherInformation = data.getJSONObject("Data");
                        if (isVoucherContentExpired(VoucherInformation)) {
                            return true;
                        }
                    } else if (purchaseType.equals(RequestType.SERIAL_NUMBER_BASED.value)
                            || purchaseType.equals(RequestType.SERIALNUMBER_VOUCHER_BASED.value)) {
                        JSONArray jsonArray = data.getJSONArray("Data");
                        JSONObject SNInformation = jsonArray.getJSONObject(0);
                        return isSerialNumberBasedContentExpired(SNInformation);
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Turns FullContentExpirationDate into a local pattern by replacing T with a space and
     * dropping Z, then parses with milliseconds, falling back to whole seconds. Now is formatted
     * and reparsed with the same pattern, so both sides share one precision. The date counts as
     * expired only when now is strictly after it. Any parse failure returns false.
     */
    private boolean isVoucherContentExpired(JSONObject VoucherInformation) {
        try {
            String contentGeneratedOn = VoucherInformation.getString("FullContentExpirationDate");
            contentGeneratedOn = contentGeneratedOn.replace("T", " ");
            contentGeneratedOn = contentGeneratedOn.replace("Z", "");

            // Since Z is dropped, the stamp is read in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            Date d1 = null;
            try {
                d1 = sdf.parse(contentGeneratedOn);
            } catch (Exception e) {
                FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
                FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
                FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                d1 = sdf.parse(contentGeneratedOn);
            }

            Date d2 = new Date();
            String todaysDate = sdf.format(d2);
            d2 = sdf.parse(todaysDate);

            if (d2.compareTo(d1) > 0) {
                return true;
            }
        } catch (Exception e) {
            FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
            e.printStackTrace();
        }
        return false;
    }

    private boolean isSerialNumberBasedContentExpired(JSONObject SNInformation) {
        try {
            String contentGeneratedOn = SNInformation.getString("SNExpireDate");
            contentGeneratedOn = contentGeneratedOn.replace("T", " ");
            contentGeneratedOn = contentGeneratedOn.replace("Z", "");
            // Same comparison for SNExpireDate, but the pattern without milliseconds is tried
            // first and the millisecond pattern second; whichever parses also sets the precision
            // of now.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d1 = null;
            try {
                d1 = sdf.parse(contentGeneratedOn);
            } catch (Exception e) {
                FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
                FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
                FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                d1 = sdf.parse(contentGeneratedOn);
            }

            Date d2 = new Date();
            String todaysDate = sdf.format(d2);
            d2 = sdf.parse(todaysDate);

            if (d2.compareTo(d1) > 0) {
                return true;
            }
        } catch (Exception e) {
            FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears the serial and voucher flags plus the purchased product id and edition, so later
     * checks start from no purchase.
     */
    private void changeVoucherAndSerialNumberStats() {
        PrefUtils.markSerialNumberAvailable(false);
        PrefUtils.markVoucherBasedPurchase(false);
        PrefUtils.setPurchasedProductId(null);
        PrefUtils.setPurchasedEdition(null);
    }

    /**
     * Handles the serial/voucher availability reply. Non-success codes show the server message
     * unless the code is PRODUCT_NOT_ASSIGNED or UNHANDLED_EXCEPTION or the message is empty. A
     * success that hasn't expired records the purchase only if that kind isn't already flagged,
     * then starts the content download.
     */
    private class SNOrVoucherAvailabilityListener extends SNOrVoucherAvailabilityReceiver {
        @Override
        public void updateSNOrVoucherInformationForUser(String data) {
            try {
                JSONObject SNorVoucherData = new JSONObject(data);
                int errorCode = SNorVoucherData.getInt("ErrorCode");
                if ((errorCode != ErrorCode.SUCCESS.value)) {
                    if ((errorCode != ErrorCode.PRODUCT_NOT_ASSIGNED.value)
                            && errorCode != ErrorCode.UNHANDLED_EXCEPTION.value) {
                        String message = SNorVoucherData.getString("Message");
                        if (!message.equals("")) {
                            String dialogTitle = getApplicationContext().getResources().getString(R.string.shortName);
                            String dialogMessage = message;
                            AlertDialog alertNotification = DialogUtils.getSingleButtonDialog(HomeActivity.this, dialogTitle, dialogMessage, getApplicationContext().getResources().getString(R.string.label_ok), null);
                            alertNotification.show();
                        }
                    }
                } else if (!checkVoucherOrSerialNumberIsExpired(SNorVoucherData)) {
                    String purchaseType = SNorVoucherData.getString("RequestType");
                    boolean voucherAvailable = PrefUtils.isVoucherBasedPurchase();
                    boolean SNavailable = PrefUtils.isSerialNumberAvailable();
                    // The not-yet-flagged test keeps a repeated reply from recording the same
                    // purchase and restarting downloads twice.
                    if (purchaseType.equals(RequestType.VOUCHER_BASED.value) && !voucherAvailable) {
                        JSONObject VoucherInformation = SNorVoucherData.getJSONObject("Data");
                        String appProductId = VoucherInformation.getString("AppProductId");
                        String voucherCode = VoucherInformation.getString("VoucherCode");
                        // The edition is the text after the last dot: a.b.pro gives pro, and an id
                        // without a dot gives the whole id.
                        String productEdition = appProductId.substring(appProductId.lastIndexOf(".") + 1);
                        PrefUtils.markVoucherBasedPurchase(true);
                        PrefUtils.setPurchasedProductId(appProductId);
                        PrefUtils.setPurchasedEdition(productEdition);
                        setVoucherInformation();
                        Toast.makeText(getApplicationContext(), "Voucher " + voucherCode + " redeemed", Toast.LENGTH_SHORT).show();
                        // Closes the redeem dialog only if it exists and is still showing.
                        if (mRedeemDialog != null) {
                            if (mRedeemDialog.isShowing()) {
                                mRedeemDialog.dismiss();
                            }
                        }
                        downloadOrUpdateTitleContents();
                        // BaseActivity.voucherCode is named explicitly because the local
                        // voucherCode above shadows the shared field, which setVoucherInformation
                        // has just reloaded.
                        downloadOrUpdateVoucherSplashImages(BaseActivity.voucherCode, voucherManifestFilePath, voucherZipFilePath);

                    } else if ((purchaseType.equals(RequestType.SERIAL_NUMBER_BASED.value)
                            || purchaseType.equals(RequestType.SERIALNUMBER_VOUCHER_BASED.value)) && !SNavailable) {
                        JSONArray jsonArray = SNorVoucherData.getJSONArray("Data");
                        JSONObject SNInformation = jsonArray.getJSONObject(0);
                        String inAppPurchaseId = SNInformation.getString("InAppPurchaseId");
                        String productEdition = inAppPurchaseId.substring(inAppPurchaseId.lastIndexOf(".") + 1);
                        PrefUtils.markSerialNumberAvailable(true);
                        PrefUtils.setPurchasedProductId(inAppPurchaseId);
                        PrefUtils.setPurchasedEdition(productEdition);

                        downloadOrUpdateTitleContents();
                    }
                }

            } catch (Exception e) {
                FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
                FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
                FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
                e.printStackTrace();
            }

        }
    }
    /**
     * Builds the receipt request body as UTF-8 JSON bytes: the receipt is Base64 encoded with
     * DEFAULT flags, which add line breaks, next to device id, product key, OS value and, customer
     * id and IsProduction as the text true. Receipt text ab becomes YWI= plus a newline. On a JSON
     * error the partly filled object is returned.
     */
    private byte[] getRequestJSON(String receiptData) {
        JSONObject genericJSONObject = new JSONObject();
        String productKey = getResources().getString(R.string.product_key_name);
        String deviceID = AppUtils.getSecureAndroidId(getApplicationContext());
        String customerID = PrefUtils.getSkyscapeCustomerId();
        try {

            byte[] data = receiptData.getBytes(StandardCharsets.UTF_8);
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);

            genericJSONObject.put("DeviceCode", deviceID);
            genericJSONObject.put("ProductKey", productKey);
            genericJSONObject.put("ReceiptData", base64);
            genericJSONObject.put("OS", "and");
            genericJSONObject.put("IsProduction", "true");
            genericJSONObject.put("CustomerID", customerID);
            String requestBody = genericJSONObject.toString();
            return requestBody.getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
            e.printStackTrace();
            String requestBody = genericJSONObject.toString();
            return requestBody.getBytes();
        }
    }
    /**
     * Stores a verification reply per customer; nothing is saved while the title manager is
     * disconnected.
     */
    private void saveReceiptAPIResponse(String customerID, String responseData) {
        SkyscapeTitleAPI titleManager = getTitleManager();
        if (titleManager != null) {
            titleManager.saveReceiptVerificationAPIResponse(customerID, responseData);
        }
    }

    /**
     * Returns null when the title manager is disconnected.
     */
    private String getReceiptDataFromSavedReceipt(String customerID) {
        String result = null;
        SkyscapeTitleAPI titleManager = getTitleManager();
        if (titleManager != null) {
            result = titleManager.getReceiptData(customerID);
        }

        return result;
    }
    /**
     * Needs a connected title manager and a title, else nothing changes. With a receipt for the
     * customer, stores its product id and edition (indexes 0 and 1) and its transaction id and
     * date. Without one, and with no voucher or serial purchase, purchase prefs are cleared and
     * full contents deleted.
     */
    protected void setIsReceiptAvailableAndPurchasedEdition() {
        SkyscapeTitleAPI skyscapeTitleAPi = getTitleManager();
        String customerId = PrefUtils.getSkyscapeCustomerId();
        if (skyscapeTitleAPi != null && title != null) {

            Boolean isReceiptAvailable = skyscapeTitleAPi.checkIfReceiptAvailable(customerId);
            PrefUtils.markReceiptAvailable(isReceiptAvailable);
            if (isReceiptAvailable) {
                String[] purchaseDetails = skyscapeTitleAPi.getPurchaseDetailsFromReceipt(customerId);
                PrefUtils.setPurchasedProductId(purchaseDetails[0]);
                PrefUtils.setPurchasedEdition(purchaseDetails[1]);

                String[] transactionDetails = skyscapeTitleAPi.getTransactionDetailsFromReceipt(PrefUtils.getSkyscapeCustomerId());
                PrefUtils.setPurchasedTransactionId(transactionDetails[0]);
                PrefUtils.setPurchasedTransactionDate(transactionDetails[1]);

            } else {
                if (!PrefUtils.isVoucherBasedPurchase() && !PrefUtils.isSerialNumberAvailable()) {
                    changeVoucherAndSerialNumberStats();
                    deleteFullContentsIfExists();
                }
            }
        }
    }

    /**
     * Runs every arc item's hide animation together for 400 ms with an anticipate curve, and hides
     * the menu layout when the whole set ends.
     */
    private void hideMenu(View fab, RelativeLayout menuLayout, ArcLayout arcLayout) {

        List<Animator> animList = new ArrayList<Animator>();

        for (int i = arcLayout.getChildCount() - 1; i >= 0; i--) {
            animList.add(createHideItemAnimator(arcLayout.getChildAt(i), (ImageView) fab));
        }

        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(400);
        animSet.setInterpolator(new AnticipateInterpolator());
        animSet.playTogether(animList);
        animSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuLayout.setVisibility(View.INVISIBLE);
            }

        });
        animSet.start();
    }

    /**
     * Places the item on the fab by translating it by the fab-minus-item offset, then slides it
     * back to its own place while turning 720 degrees, two full turns. With the fab at x 500 and
     * the item at x 300, dx is 200, so the item starts 200 px to the right and ends at 0.
     */
    private Animator createShowItemAnimator(View item, ImageView fab) {

        float dx = fab.getX() - item.getX();
        float dy = fab.getY() - item.getY();

        item.setRotation(0f);
        item.setTranslationX(dx);
        item.setTranslationY(dy);

        return ObjectAnimator.ofPropertyValuesHolder(item,
                AnimatorUtils.rotation(0f, 720f),
                AnimatorUtils.translationX(dx, 0f),
                AnimatorUtils.translationY(dy, 0f));
    }

    /**
     * The layout is made visible before animating so the items can be seen; the overshoot curve
     * lets them pass their spot and settle back.
     */
    private void showMenu(View fab, RelativeLayout menuLayout, ArcLayout arcLayout) {

        menuLayout.setVisibility(View.VISIBLE);

        List<Animator> animList = new ArrayList<Animator>();

        for (int i = 0, len = arcLayout.getChildCount(); i < len; i++) {
            animList.add(createShowItemAnimator(arcLayout.getChildAt(i), (ImageView) fab));
        }

        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(400);
        animSet.setInterpolator(new OvershootInterpolator());
        animSet.playTogether(animList);
        animSet.start();
    }

    /**
     * Reverse of the show animation: the item turns from 720 back to 0 while sliding onto the fab.
     * Translation is reset to 0 at the end, so getX gives the layout position again and the next
     * show computes the right offset.
     */
    private Animator createHideItemAnimator(final View item, ImageView fab) {

        float dx = fab.getX() - item.getX();
        float dy = fab.getY() - item.getY();

        Animator anim = ObjectAnimator.ofPropertyValuesHolder(item,
                AnimatorUtils.rotation(720f, 0f),
                AnimatorUtils.translationX(0f, dx),
                AnimatorUtils.translationY(0f, dy));

        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                item.setTranslationX(0f);
                item.setTranslationY(0f);
            }

        });

        return anim;
    }

    /**
     * Only the galaxy toggle receives configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Blocking server call meant for a background thread. With HTTP 200 and status success, stores
     * voucherDays as the default voucher days. A null response returns early; any other failure,
     * including an unreadable body, is logged and changes nothing.
     */
    private void getVoucherDays(String status, String productKey, String productID) {

        org.json.JSONObject wholeResponse;
        try {

            Response<ResponseBody> response = WebServiceManager.getINSTANCE().setVoucherDaysValueInPrefUtils(status, productKey,
                    productID);
            if (response == null) {
                return;
            }
            int responseCode = response.code();
            wholeResponse = saveResponseBodyFromRetrofitCall(response);
            if (responseCode == 200) {
                if (wholeResponse.getString("status").equals("success")) {
                    int days = wholeResponse.getInt("voucherDays");
                    PrefUtils.setPrefDefaultVoucherDays(days);
                }
            }
        } catch (Exception e) {
            FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Reads the body line by line, joins the lines with spaces and parses the result as JSON;
     * returns null if reading or parsing fails. The reader is closed by try-with-resources.
     */
    private org.json.JSONObject saveResponseBodyFromRetrofitCall(Response<ResponseBody> response) {
        StringBuilder JSONContent = null;
        org.json.JSONObject jsonResponse = null;
        try (BufferedReader br = new BufferedReader(new InputStreamReader((response.body().byteStream())))) {
            String inputStr;
            JSONContent = new StringBuilder();
            while ((inputStr = br.readLine()) != null) {
                JSONContent.append(inputStr + " ");
            }
            jsonResponse = new org.json.JSONObject(JSONContent.toString());

        } catch (Exception e) {
            FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
            FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
            e.printStackTrace();
        }

        return jsonResponse;
    }

    /**
     * Shows the stored user name in the drawer header next to the Sign Out label.
     */
    @Override
    public void showSignOutOption() {

        mSignInOut.setTitle("Sign Out");
        mSettingsSkyscapeUser.setText(PrefUtils.getSkyscapeUserName());
    }

    /**
     * Shows the anonymous label in the drawer header next to the Sign In label.
     */
    @Override
    public void showSignInOption() {

        mSignInOut.setTitle("Sign In");
        mSettingsSkyscapeUser.setText(getResources().getString(R.string.label_anonymous_user_settings));
    }

    /**
     * Returns versionName, or NOT AVAILABLE when the package can't be found.
     */
    private String getAppVersion() {
        String version = "NOT AVAILABLE";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    /**
     * OK also closes the activity, since the license can't be shown offline.
     */
    private void showDialogWithMessage() {
        String title = HomeActivity.this.getResources().getString(R.string.shortName);
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(HomeActivity.this);
        alertDialog.setTitle(title);
        alertDialog.setMessage("Please check your internet connection and launch app again!");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int arg1) {
                dialogInterface.cancel();
                HomeActivity.this.finish();
            }
        });
        alertDialog.show();

    }

    /**
     * Shows the poor-network alert once per interruption and never on a finishing or destroyed
     * activity. The message resource is read as HTML in legacy mode.
     */
    private void notifyDownloadInterrupted() {
        if (isDownloadInterruptedAlertShown) {
            return;
        }

        if (isFinishing() || isDestroyed()) {
            return;
        }

        isDownloadInterruptedAlertShown = true;
        Spanned message = Html.fromHtml(getString(R.string.poor_network_connection_message), Html.FROM_HTML_MODE_LEGACY);
        String title = HomeActivity.this.getResources().getString(R.string.dialog_title_no_internet);
        DialogUtils.showAlertDialog(HomeActivity.this, title, message);
    }

    /**
     * Replaces the current screen with a QueriousFragment tagged QueriousFragment in a back-stack
     * entry that has no name.
     */
    @Override
    public void addQueriousFragment(String link) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, QueriousFragment.newInstance(link),"QueriousFragment").addToBackStack(null);
        transaction.commit();
    }

}
