/*
 * Runs the sign-in screen: the user enters an email and password, both fields are checked for
 * being non-empty, connectivity is checked, and the login request goes through WebServiceManager.
 * On success the customer id, the lowercased email and the linked status go into preferences, and
 * analytics user properties are set. The screen then returns result code 7 with
 * "account_link_action" set to "link", and a "voucherCode" when voucher mode is on. Voucher mode
 * comes from the launching intent and changes the visible fields and how the register button
 * behaves. Registration opens RegistrationVoucher with request 7, and onActivityResult passes its
 * outcome on to this screen's caller, again as result 7.
 */
package com.telbeza.lonestar.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.lonestar.R;
import com.telbeza.lonestar.analytics.AnalyticsManager;
import com.telbeza.lonestar.api.WebServiceManager;
import com.telbeza.lonestar.databinding.ActivityLoginBinding;
import com.telbeza.lonestar.util.AppUtils;
import com.telbeza.lonestar.util.ConnectionDetector;
import com.telbeza.lonestar.util.DialogUtils;
import com.telbeza.lonestar.util.InsetUtils;
import com.telbeza.lonestar.util.PrefUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Read once in onCreate from the "isVoucherRedeemAttempted" extra. It decides whether the
     * voucher field shows, whether register first asks to create an account, and whether a
     * "voucherCode" extra is returned.
     */
    private boolean mIsVoucherRedeemAttempted;
    private AnalyticsManager mAnalyticsManager;
    private ActivityLoginBinding binding;
    /**
     * Shared by both API calls. showProgressDialog sets it, and the response callbacks or
     * onDestroy dismiss it.
     */
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Must be read before initViews, which branches on this flag. It defaults to false when
        // the extra is absent.
        mIsVoucherRedeemAttempted = getIntent().getBooleanExtra("isVoucherRedeemAttempted", false);
        initViews();
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetUtils.applySystemAndImeInsets(binding.getRoot());
        ViewCompat.requestApplyInsets(binding.getRoot());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setButtonActions();
        mAnalyticsManager = AnalyticsManager.getInstance();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //Firebase Event: when sign in screen is opened
        Map<String, String> eventParams = new HashMap<>();
        // The event is logged with an empty parameter map; only the event name carries
        // information.
        mAnalyticsManager.logFirebaseEvent("Opened_Login_Screen", eventParams);
    }

    /**
     * Sets up the IME chain. In voucher mode the password key moves on (NEXT) to the voucher
     * field, which ends input (DONE). Otherwise the voucher field is GONE, taking no layout space,
     * and the password field ends input.
     */
    private void initViews() {
        if (mIsVoucherRedeemAttempted) {
            // voucher code field is shown only when a voucher is being redeemed
            binding.txtLoginGroupName.setVisibility(View.VISIBLE);
            binding.txtLoginPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            binding.txtLoginGroupName.setImeOptions(EditorInfo.IME_ACTION_DONE);

        } else {
            binding.txtLoginGroupName.setVisibility(View.GONE);
            binding.txtLoginPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    /**
     * set action of all the views
     */
    private void setButtonActions() {
        binding.btnLoginLoginpage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View buttonLogin) {

                try {
                    // Both validators are called into separate variables before the combined
                    // check. This way each empty field gets its own error marker, even when both
                    // are empty.
                    Boolean isEmailValid = validateEmailInput();
                    Boolean isPasswordValid = validatePasswordInput();
                    Boolean isInternetAvailable = new ConnectionDetector(getApplicationContext()).isConnectedToInternet();

                    // If a field is empty while the network is up, neither branch runs. The only
                    // feedback is the error set on the empty field.
                    if (isEmailValid && isPasswordValid && isInternetAvailable) {
                        // login only when email id and password are OK, otherwise not
                        callLogInApi(
                                binding.txtLoginEmail.getText().toString(),//email
                                binding.txtLoginPassword.getText().toString());//password

                    } else if (!isInternetAvailable) {
                        final String message = getResources().getString(R.string.message_check_internet);
                        showDialogWithMessage(message);
                    }
                } catch (Exception e) {
                    // Any exception from validation or from starting the call is printed and
                    // swallowed, so the tap has no further effect.
                    e.printStackTrace();
                }

            }
        });

        binding.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonClose) {
                finish();
            }
        });

        binding.btnRegisterLoginpage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonRegister) {
                // The account prompt appears only when a positive default voucher day count is
                // stored and this screen was opened for voucher redemption. For example, a stored
                // 30 gives "Create an account to access FULL content for 30 days."
                if (PrefUtils.getPrefDefaultVoucherDays() > 0 && mIsVoucherRedeemAttempted) { //IF default voucher is present
                    //ASK TO CREATE AN ACCOUNT FOR THE VOUCHER
                    String alertMessage = "Create an account to access FULL content for " + PrefUtils.getPrefDefaultVoucherDays() + " days.";
                    DialogUtils.getTwoButtonDialog(LoginActivity.this, getResources().getString(R.string.app_name), alertMessage, "Create Account", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Register new account
                            Intent voucherRegister = new Intent(LoginActivity.this, RegistrationVoucher.class);
                            voucherRegister.putExtra("isVoucherRedeemAttempted", true);
                            voucherRegister.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // Request code 7 is the one onActivityResult handles. It forwards
                            // registration's result to this screen's caller.
                            startActivityForResult(voucherRegister, 7);
                            dialog.dismiss();
                        }
                    }, "No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //dismiss dialog
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    //Register new account
                    Intent voucherRegister = new Intent(LoginActivity.this, RegistrationVoucher.class);
                    voucherRegister.putExtra("isVoucherRedeemAttempted", false);
                    voucherRegister.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The same launch as the dialog path, but with the voucher flag false, so
                    // registration runs without a voucher.
                    startActivityForResult(voucherRegister, 7);
                }
            }
        });

        binding.btnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Boolean isEmailValid = validateEmailInput();
                    Boolean isInternetAvailable = new ConnectionDetector(getApplicationContext()).isConnectedToInternet();

                    // A reset needs only a non-empty email and a connection. The password field is
                    // ignored here.
                    if (isEmailValid && isInternetAvailable) {
                        //calling Reset Password
                        callResetPasswordApi(binding.txtLoginEmail.getText().toString());

                    } else if (!isInternetAvailable) {
                        final String message = getResources().getString(R.string.message_check_internet);
                        showDialogWithMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        //Contact support to submit user's queries to support team
        binding.btnContactSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentContactSupport = new Intent(LoginActivity.this, ContactSupportActivity.class);
                intentContactSupport.putExtra("contact_support", getResources().getString(R.string.header_contact_support));
                intentContactSupport.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intentContactSupport);
            }
        });

        // Each tap flips the eye icon's selected state, which controls how the password text is
        // shown.
        binding.imgPasswordVisibility.setOnClickListener(v -> switchPasswordVisibility());
    }

    /**
     * The icon's selected state is the single source of truth. It is inverted, stored back, and
     * the new value is passed to AppUtils to change the password field's display.
     */
    private void switchPasswordVisibility() {
        boolean isChecked = !binding.imgPasswordVisibility.isSelected();
        binding.imgPasswordVisibility.setSelected(isChecked);
        AppUtils.switchPasswordVisibility(binding.txtLoginPassword, isChecked);
    }

    /***
     * API call for sending reset password request
     */
    private void callResetPasswordApi(String email) {
        // Both callbacks dismiss the progress dialog first. On success the server message is shown
        // only when it is non-null; an error string is shown as received.
        showProgressDialog();

        WebServiceManager.getINSTANCE().postResetPasswordDataToServer(email, (data) -> {
            dismissProgressDialog();
            String message = data.getMessage();
            if (message != null) {
                showDialogWithMessage(message);
            }
            return null;
        }, (error) -> {
            dismissProgressDialog();
            showDialogWithMessage(error);
            return null;
        });
    }


    //API call for signing-in particular user
    private void callLogInApi(String email, String password) {
        showProgressDialog(); //show progress dialog

        WebServiceManager.getINSTANCE().postLoginDataToServer(email, password, (data) -> {
            dismissProgressDialog();
            String status = data.getStatus();
            // Only the exact string "success" counts as a login. A null status, or any other value
            // such as "failed", shows the server's message instead.
            if (status != null && status.equals("success")) {
                String userId = data.getCustomerId();
                Log.i(TAG, "customerId ::" + userId);

                // Profession is written only when the server sends one, so a missing value makes
                // no preference call.
                if (data.getProfession() != null) {
                    PrefUtils.setCustomerProfession(data.getProfession());
                }
                // This finishes the screen, so nothing after a successful login may rely on this
                // activity staying open.
                saveUserDetailsAndFinish(userId);
            } else {
                showDialogWithMessage(data.getMessage());
            }
            return null;
        }, (error) -> {
            dismissProgressDialog();
            showDialogWithMessage(error);
            return null;
        });
    }

    // checking whether field is empty or not
    private Boolean validatePasswordInput() {
        Boolean isValid = true;

        // This is an emptiness check only. A password made of spaces has a non-zero length and
        // passes.
        if (binding.txtLoginPassword.getText().toString().length() == 0) {
            binding.txtLoginPassword.setError(getResources().getString(R.string.password_hint) + " " + getResources().getString(R.string.is_required));
            isValid = false;
        }

        return isValid;
    }

    // checking whether field is empty or not
    private Boolean validateEmailInput() {
        Boolean isValid = true;

        // Same rule as the password check. The email format is not tested, so any non-empty text
        // passes to the server.
        if (binding.txtLoginEmail.getText().toString().length() == 0) {
            binding.txtLoginEmail.setError(getResources().getString(R.string.email_hint) + " " + getResources().getString(R.string.is_required));
            isValid = false;
        }

        return isValid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Three actions are possible. "success_register" returns a link result with code 7, taking
        // the voucher code from the returned data. "skip_register" closes this screen without
        // setting a result. "login" leaves this screen open so the user can sign in.
        if (requestCode == 6 && data != null) {
            switch (data.getStringExtra("key_register_action")) {
                case "success_register":
                    Intent registerLink = new Intent();
                    registerLink.putExtra("account_link_action", "link");
                    registerLink.putExtra("isVoucherRedeemAttempted", mIsVoucherRedeemAttempted);

                    if (mIsVoucherRedeemAttempted) {
                        registerLink.putExtra("voucherCode", data.getStringExtra("voucherCode"));
                    }

                    setResult(7, registerLink);
                    finish();
                    break;

                case "skip_register":
                    finish();
                    break;

                case "login":

                    break;
            }

        }
        // Copies the action, the voucher flag, the voucher code (only when that flag is true) and
        // "askForRedeemDialog" (false when absent) into a new intent. It then returns the result
        // as code 7 and closes. For example, registration returning the flag true with a code
        // gives the caller both the flag and the code.
        if (requestCode == 7 && data != null) {
            //for Login which is called from here and returned with action
            Intent loginLink = new Intent();
            loginLink.putExtra("account_link_action", data.getStringExtra("account_link_action"));
            loginLink.putExtra("isVoucherRedeemAttempted", data.getBooleanExtra("isVoucherRedeemAttempted", false));

            if (data.getBooleanExtra("isVoucherRedeemAttempted", false)) {
                loginLink.putExtra("voucherCode", data.getStringExtra("voucherCode"));
            }
            loginLink.putExtra("askForRedeemDialog", data.getBooleanExtra("askForRedeemDialog", false));
            setResult(7, loginLink);
            finish();
        }
    }

    private void saveUserDetailsAndFinish(String skyscapeUserId) {
        //Save account link status, customer id and username in shared preference
        PrefUtils.markSkyscapeAccountLinkStatus(true);
        PrefUtils.setSkyscapeCustomerId(skyscapeUserId);
        PrefUtils.setSkyscapeUserName(binding.txtLoginEmail.getText().toString().toLowerCase());

        firebaseAnalytics.setUserProperty("userId", skyscapeUserId);
        firebaseAnalytics.setUserProperty("email", binding.txtLoginEmail.getText().toString().toLowerCase());

        Intent loginLink = new Intent();
        loginLink.putExtra("account_link_action", "link");
        loginLink.putExtra("isVoucherRedeemAttempted", mIsVoucherRedeemAttempted);

        if (mIsVoucherRedeemAttempted) {
            // The voucher code is taken from the voucher field, which is visible only in voucher
            // mode. That matches the flag that guards this line.
            loginLink.putExtra("voucherCode", binding.txtLoginGroupName.getText().toString());
        }

        setResult(7, loginLink);
        finish();
    }

    /**
     * ShowProgress Dialog
     */
    public void showProgressDialog() {
        // Indeterminate, with an empty title. Each call creates a new dialog and replaces the
        // stored reference.
        mProgressDialog = ProgressDialog.show(LoginActivity.this, "", getResources().getString(R.string.message_wait), true);
    }

    /**
     * Dismiss Progress Dialog
     */
    public void dismissProgressDialog() {
        // The null and isShowing guard lets callbacks call this whether or not a dialog is up.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * @param message show dialog with message argument from arguments
     */
    private void showDialogWithMessage(String message) {
        DialogUtils.showAlertDialog(LoginActivity.this, getResources().getString(R.string.shortName), message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still showing, so it is not left attached to the window of a
        // destroyed activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
