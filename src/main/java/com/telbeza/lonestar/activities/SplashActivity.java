/*
 * Shows a full-screen splash and, after a fixed delay, sends the user to the next screen according
 * to stored preferences. While it waits, it resets two preference flags and starts a background
 * profile fetch that writes to preferences. When enabled by a resource, it also reads link extras
 * from the launch intent. parseFirebasePushNotification copies any "applink" or "link" extra into
 * analytics-keyed extras on the same intent. handleIntent reads those back and passes the value to
 * handleAppLink or handleExternalLink. The delayed routing runnable is posted in onCreate and
 * removed in onDestroy.
 */
package com.telbeza.lonestar.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.analytics.AnalyticsUtils;
import com.telbeza.lonestar.api.WebServiceManager;
import com.telbeza.lonestar.databinding.ActivitySplashBinding;
import com.telbeza.lonestar.fragments.EndUserLicenseFragment;
import com.telbeza.lonestar.managers.DataManager;
import com.telbeza.lonestar.models.CustomerData;
import com.telbeza.lonestar.util.InsetUtils;
import com.telbeza.lonestar.util.NetworkInfoUtility;
import com.telbeza.lonestar.util.PrefUtils;
import com.telbeza.lonestar.util.SkyscapeAccountUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    private ActivitySplashBinding binding;
    /**
     * Kept as fields so onDestroy can remove the pending routing runnable posted in onCreate.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    @Override
    protected void onResume() {
        super.onResume();
        // Full-screen is set again on every resume, not only in onCreate.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivitySplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Runs each time this activity is created: the update dialog is marked as not yet shown
        // and the rate-the-app prompt is marked to show.
        PrefUtils.setPrefUpdateDialogShown(false);
        PrefUtils.setToShowRateTheApp(true);

        // Enable edge-to-edge and apply insets
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetUtils.applySystemAndImeInsets(binding.getRoot());
        ViewCompat.requestApplyInsets(binding.getRoot());

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The resource is compared with the exact text "true", so any other value, including
        // "TRUE" or "1", skips push-notification handling.
        if (getResources().getString(R.string.useFirebase).equals("true")) {
            parseFirebasePushNotification(getIntent());
        }

        // The id is loaded only when it is both non-null and non-empty. The routing below does not
        // wait for this asynchronous fetch.
        if (PrefUtils.getSkyscapeCustomerId() != null) {
            final String customerId = PrefUtils.getSkyscapeCustomerId();
            if (!TextUtils.isEmpty(customerId))
                loadCustomerData(customerId);
        }

        mHandler = new Handler();

        // The first matching branch wins. The welcome screen needs the resource flag, the id
        // "anonymous" and no purchase. Registration follows when the account is not linked, and
        // home follows when the EULA is accepted. Otherwise the EULA dialog is shown if online, or
        // the no-internet dialog if not. The EULA branch does not call finish, so this activity
        // stays under the dialog.
        mRunnable = () -> {
          if ((getResources().getBoolean(R.bool.showWelcomeScreen)) &&
              PrefUtils.getSkyscapeCustomerId().equals("anonymous") &&
              !DataManager.getInstance(getApplicationContext()).isPurchasedUser()) {
            PrefUtils.setIsFromWelcomeScreen(true);
            Intent welcomeScreenIntent = new Intent(this, WelcomeActivity.class);
            welcomeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(welcomeScreenIntent);
            finish();
          } else if (!PrefUtils.isSkyscapeAccountLinked()) {
            PrefUtils.setIsFromWelcomeScreen(false);
            Intent registrationIntent = new Intent(this, RegistrationWebActivity.class);
            registrationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            registrationIntent.putExtra("isFromSplash", true);
            startActivity(registrationIntent);
            finish();
          } else if (PrefUtils.isEulaAccepted()) {
            PrefUtils.setIsFromWelcomeScreen(false);
            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(homeIntent);
            finish();
          } else {
            if (NetworkInfoUtility.isConnectedToInternet(this)) {
              PrefUtils.setIsFromWelcomeScreen(false);
              // Any fragment already tagged "dialog" is removed in the same transaction, so only
              // one EULA dialog is shown.
              FragmentTransaction ft = getSupportFragmentManager().beginTransaction().addToBackStack(null);
              EndUserLicenseFragment eulaFragment = new EndUserLicenseFragment();
              Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
              if (prev != null) {
                ft.remove(prev);
              }
              eulaFragment.show(ft, "dialog");
            } else {
              PrefUtils.setIsFromWelcomeScreen(false);
              showNoInternetDialog();
            }
          }
        };
        // Routing runs 1500 ms after creation, on the thread that created the Handler.
        mHandler.postDelayed(mRunnable, 1500L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the runnable could still start an activity after this one is destroyed.
        if (mHandler != null) mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Loads the customer's name and profession and stores them in the preferences.
     */
    private void loadCustomerData(String customerId) {
        // A null call returns quietly. Any exception thrown while building or enqueueing the
        // request is swallowed, so a failed fetch never affects the splash.
        try {
            Call<CustomerData> call = WebServiceManager.getINSTANCE()
                    .getCustomerData(customerId);
            if (call == null) {
                return;
            }

            call.enqueue(new Callback<CustomerData>() {
                @Override
                public void onResponse(Call<CustomerData> call, Response<CustomerData> response) {

                    // Each field is written only when non-null, so a missing field leaves the
                    // previously stored value in place.
                    if (response.body() != null) {
                        CustomerData customerData = response.body();
                        if (customerData.getFirstName() != null) {
                            PrefUtils.setFirstName(customerData.getFirstName());
                        }
                        if (customerData.getLastName() != null) {
                            PrefUtils.setLastName(customerData.getLastName());
                        }
                        if (customerData.getProfession() != null) {
                            PrefUtils.setCustomerProfession(customerData.getProfession());
                        }
                    }
                }

                // A failed request leaves the stored name and profession unchanged.
                @Override
                public void onFailure(Call<CustomerData> call, Throwable t) {
                    // do nothing
                }
            });

        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Show dialog with a message of no internet connection
     */
    private void showNoInternetDialog() {
        // The dialog title comes from the shortName resource. Pressing OK closes the dialog and
        // finishes this activity.
        String shortName = getResources().getString(R.string.shortName);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(shortName);
        builder.setMessage("Please check your internet connection and launch app again!");
        // Add the buttons
        builder.setPositiveButton("OK", (dialog, id) -> {
            dialog.cancel();
            finish();
        });
        builder.show();
    }

    /**
     * This function parses the incoming push notification
     *
     * @param intent
     */
    private void parseFirebasePushNotification(final Intent intent) {

        // Both keys write the same action-type extra, so when both are present, whichever key is
        // visited last decides the action.
        if (intent != null && intent.getExtras() != null) {
            try {
                for (String key : intent.getExtras().keySet()) {
                    // An extra with a null value throws here. The catch below then skips the rest
                    // of the loop and handleIntent.
                    String value = intent.getExtras().get(key).toString();

                    if (key.equalsIgnoreCase("applink")) {
                        intent.putExtra(AnalyticsUtils.EXTRA_ACTION_TYPE, AnalyticsUtils.EXTRA_APPLINK_TYPE);
                        intent.putExtra(AnalyticsUtils.EXTRA_APPLINK_VALUE, value);
                    } else if (key.equalsIgnoreCase("link")) {
                        intent.putExtra(AnalyticsUtils.EXTRA_ACTION_TYPE, AnalyticsUtils.EXTRA_LINK_TYPE);
                        intent.putExtra(AnalyticsUtils.EXTRA_LINK_VALUE, value);
                    }
                }
                handleIntent(intent);
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    public void handleAppLink(String url) {
        if (url != null) {
            try {
                String packageId = url.substring(url.indexOf("=") + 1);
                if (packageId != null && !packageId.isEmpty()) {
                    // If the package is installed, its launch intent is started. Otherwise, and
                    // also when the url ends with '=' and gives an empty id, the url is opened as
                    // an external link.
                    if (SkyscapeAccountUtils.isSkyscapeAppInstalled(getApplicationContext(), packageId)) {
                        Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageId);
                        startActivity(launchIntent);

                    } else {
                        handleExternalLink(url);
                    }
                } else {
                    handleExternalLink(url);
                }

            } catch (Exception ex) {
                // do nothing
            }
        }
    }

    /**
     * Open external url from push notification
     *
     * @param url open link
     */
    public void handleExternalLink(String url) {
        try {
            if (url != null && url.length() > 0) {
                // Clearing the component and selector makes the intent resolve only by action,
                // browsable category and data. Failures such as no matching handler are swallowed
                // by the catch.
                Uri uriUrl = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                startActivity(intent);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    private void handleIntent(Intent intentObject) {
        // Calling equals on the constant means a null or unknown action type does nothing.
        String actionType = intentObject.getStringExtra(AnalyticsUtils.EXTRA_ACTION_TYPE);
        if (AnalyticsUtils.EXTRA_APPLINK_TYPE.equals(actionType)) {
            String appLink = intentObject.getStringExtra(AnalyticsUtils.EXTRA_APPLINK_VALUE);
            handleAppLink(appLink);
        } else if (AnalyticsUtils.EXTRA_LINK_TYPE.equals(actionType)) {
            String link = intentObject.getStringExtra(AnalyticsUtils.EXTRA_LINK_VALUE);
            handleExternalLink(link);
        }
    }
}
