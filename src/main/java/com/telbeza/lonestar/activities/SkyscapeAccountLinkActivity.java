/*
 * Unlinks the stored account when one is linked. It reads the saved customer id, clears the link
 * status, sets the notification-alert flag to true, returns result code 1 with
 * "account_link_action" set to "unlink" and the id in "user_id", then finishes. When no account is
 * linked, nothing is changed and the screen stays open.
 */
package com.telbeza.lonestar.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.telbeza.lonestar.databinding.ActivitySkyscapeActLinkBinding;
import com.telbeza.lonestar.util.InsetUtils;
import com.telbeza.lonestar.util.PrefUtils;

public class SkyscapeAccountLinkActivity extends BaseActivity {

    private static final String TAG = SkyscapeAccountLinkActivity.class.getSimpleName();
    private Context mContext;
    private ActivitySkyscapeActLinkBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySkyscapeActLinkBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        mContext = getApplicationContext();
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetUtils.applySystemAndImeInsets(binding.getRoot());
        ViewCompat.requestApplyInsets(binding.getRoot());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (PrefUtils.isSkyscapeAccountLinked()) {
            // The id is captured before the link status is cleared, so it can still be returned to
            // the caller in "user_id".
            String skyscapeUserId = PrefUtils.getSkyscapeCustomerId();
            PrefUtils.markSkyscapeAccountLinkStatus(false);
            PrefUtils.markPermissionOfNotificationAlert(true);

            Intent intentUnLink = new Intent();
            intentUnLink.putExtra("account_link_action", "unlink");
            intentUnLink.putExtra("user_id", skyscapeUserId);
            setResult(1, intentUnLink);
            finish();
        }
    }
}
