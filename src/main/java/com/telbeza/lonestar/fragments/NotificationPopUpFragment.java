/*
 * Builds the alert for a stored notification from its argument map. Each key is compared without
 * case and sorted into title, body or one of the two link values. The buttons are then chosen: OK
 * alone when there is no link, or Not now and Open when there is one. Open passes the link to the
 * host activity.
 */
package com.telbeza.lonestar.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a pending in-app notification. The argument "DATA_RECEIVED" is the stored push message as a
 * HashMap of strings: "title" and "body" give the text, and an "applink" or "link" value (keys
 * matched without case, as HomeActivity does for push extras) adds an Open button that HomeActivity
 * handles the same way as a push.
 */
public class NotificationPopUpFragment extends DialogFragment {

    /**
     * A fragment needs a public no-argument constructor so the system can recreate it. Its data
     * travels only in the arguments.
     */
    public NotificationPopUpFragment() {
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        HashMap<String, String> data = null;
        if (getArguments() != null)
            data = (HashMap<String, String>) getArguments().getSerializable("DATA_RECEIVED");
        String title = null, body = null, appLink = null, link = null;
        if (data != null) {
            // HashMap order is undefined, so when two keys differ only in case, such as "Title"
            // and "title", either value may win.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                String key = entry.getKey();
                if (key.equalsIgnoreCase("title")) title = entry.getValue();
                else if (key.equalsIgnoreCase("body")) body = entry.getValue();
                else if (key.equalsIgnoreCase("applink")) appLink = entry.getValue();
                else if (key.equalsIgnoreCase("link")) link = entry.getValue();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // With no title entry, the app's short name is used as the title.
        builder.setTitle(title != null ? title : getString(R.string.shortName));
        builder.setMessage(body);
        final String appLinkValue = appLink, linkValue = link;
        // With no link, a single OK button only dismisses the dialog.
        if (appLinkValue == null && linkValue == null) {
            builder.setPositiveButton(R.string.label_ok, null);
        } else {
            builder.setNegativeButton(R.string.not_now, null);
            builder.setPositiveButton(R.string.label_open, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only HomeScreenFragment shows this popup, so the host is HomeActivity.
                    HomeActivity home = (HomeActivity) requireActivity();
                    // When both values are present, the app link is used and the plain link is
                    // ignored.
                    if (appLinkValue != null) home.handleAppLink(appLinkValue);
                    else home.handleExternalLink(linkValue);
                }
            });
        }
        return builder.create();
    }
}
