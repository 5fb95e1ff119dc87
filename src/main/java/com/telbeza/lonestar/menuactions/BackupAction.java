/*
 * Both callback paths end in showResult, which closes the progress dialog before the Toast
 * appears. The dialog therefore stays open until the backup calls back.
 */
package com.telbeza.lonestar.menuactions;

import android.app.Activity;
import android.widget.Toast;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.backupandrestore.TopicHistoryAndBookmarkBackup;
import com.telbeza.lonestar.models.TopicHistoryAndBookmarkApiResponse;
import com.telbeza.lonestar.util.DialogUtils;
import com.telbeza.lonestar.util.GeneralCallBack;

/**
 * The drawer's backup: sends the user's topic history and bookmarks to the sync server behind a
 * progress dialog and tells the result in a Toast.
 */
public class BackupAction {

    private final Activity mActivity;
    private final String mUserId;

    public BackupAction(Activity activity, String userId) {
        mActivity = activity;
        mUserId = userId;
    }

    public void invoke() {
        // The same helper, called with false in showResult, hides this dialog.
        DialogUtils.showDialogProgress(mActivity, "Backup in progress", true);
        new TopicHistoryAndBookmarkBackup(mActivity.getResources(), mActivity.getApplicationContext(), mUserId)
                .backup(new GeneralCallBack<TopicHistoryAndBookmarkApiResponse>() {
                    @Override
                    public void onSuccess(TopicHistoryAndBookmarkApiResponse response) {
                        // The status must be exactly "success", case included; a null answer or
                        // any other status shows the generic text.
                        if (response != null && "success".equals(response.getStatus()))
                            showResult(mActivity.getString(R.string.history_bookmark_backup_success_message));
                        else
                            showResult("Something went wrong");
                    }

                    @Override
                    public void onFailure(String message) {
                        // The failure message is shown as given.
                        showResult(message);
                    }
                });
    }

    private void showResult(String message) {
        DialogUtils.showDialogProgress(mActivity, "", false);
        // The application context keeps the Toast from being tied to the activity.
        Toast.makeText(mActivity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
