/*
 * Collects a support message and hands it to a mail app. onCreate wires the close and send
 * buttons, and showHeader, which onNewIntent runs again, picks the header that becomes the mail
 * subject. sendMessage rejects blank text, then builds a mailto intent whose body is the message
 * followed by getDetails. It closes the screen only when a mail app took the intent.
 */
package com.telbeza.lonestar.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.util.InsetUtils;
import com.telbeza.lonestar.util.PrefUtils;

/**
 * Lets the user write to the support team. The caller names the kind of message with one extra
 * holding its header text: "contact_support", "send_feedback" or "report_issue"; without one it
 * is a support request. Send opens the user's mail app addressed to support, with the header as
 * the subject and the app, device and account details under the message.
 */
public class ContactSupportActivity extends AppCompatActivity {

    /**
     * Checked in this order and the first extra present wins, so an intent carrying both
     * send_feedback and report_issue shows the send_feedback text.
     */
    private static final String[] HEADER_EXTRAS = {"contact_support", "send_feedback", "report_issue"};

    /**
     * The header shown on screen, reused as the mail subject and set again on every showHeader
     * call.
     */
    private String mHeader;
    private EditText mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_support);
        View root = findViewById(android.R.id.content);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetUtils.applySystemAndImeInsets(root);
        ViewCompat.requestApplyInsets(root);

        mMessage = findViewById(R.id.edt_contact_support_message);
        findViewById(R.id.btn_contact_support_close).setOnClickListener(v -> finish());
        findViewById(R.id.btn_contact_support_send).setOnClickListener(v -> sendMessage());
        showHeader(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the header on screen, so later reads see the
        // newest request.
        setIntent(intent);
        showHeader(intent);
    }

    private void showHeader(Intent intent) {
        // Reset to the default first, so a new intent without any header extra does not keep the
        // previous header.
        mHeader = getString(R.string.header_contact_support);
        for (String extra : HEADER_EXTRAS) {
            String header = intent.getStringExtra(extra);
            if (header != null) {
                mHeader = header;
                break;
            }
        }
        ((TextView) findViewById(R.id.txt_contact_support_header)).setText(mHeader);
    }

    private void sendMessage() {
        String message = mMessage.getText().toString().trim();
        // Text of only spaces or line breaks counts as empty: the error is shown on the field and
        // no mail is started.
        if (message.isEmpty()) {
            mMessage.setError(getString(R.string.contact_support_empty_message));
            return;
        }
        // ACTION_SENDTO with a mailto URI lets only mail apps answer, and the address comes from
        // resources.
        Intent mail = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + getString(R.string.contact_support_email)));
        mail.putExtra(Intent.EXTRA_SUBJECT, mHeader + " - " + getString(R.string.app_name));
        // A blank line separates the user's text from the details block.
        mail.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + getDetails());
        try {
            startActivity(mail);
            // finish runs only after startActivity returns, so when no mail app exists the typed
            // message stays on screen.
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.contact_support_no_mail_app, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The details support needs to answer: app version, device, Android version and account.
     */
    private String getDetails() {
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup still produces the details, with this text in place of the version.
            version = "NOT AVAILABLE";
        }
        return "App version: " + version
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE
                + "\nUser: " + PrefUtils.getSkyscapeUserName()
                + "\nCustomer id: " + PrefUtils.getSkyscapeCustomerId();
    }
}
