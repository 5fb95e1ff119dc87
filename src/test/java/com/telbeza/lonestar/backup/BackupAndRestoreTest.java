/*
 * Round-trips history and favourites through the stub server. The test seeds both lists, runs the
 * backup action for a user and waits for its success toast. It then clears both lists, as on a
 * fresh install, and starts RestoreService for the same user. Finally it compares the restored
 * lists with the originals as Gson JSON.
 */
package com.telbeza.lonestar.backup;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.Gson;
import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.download.DownloadHost;
import com.telbeza.lonestar.menuactions.BackupAction;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.service.RestoreService;
import com.telbeza.lonestar.stubserver.StubServer;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadHost.class)
public class BackupAndRestoreTest {

    @Test
    public void historyAndFavouritesBackedUpComeBackOnAnotherInstall() throws Exception {
        // Started before the try so that finally always stops it, even when an assert fails.
        StubServer server = DownloadHost.start();
        try {
            Gson gson = new Gson();
            // The history and favourite entries name different topics, so a swap between the two
            // lists would fail the asserts.
            String history = "[{\"mTargetId\":\"T100\",\"mTopicTitle\":\"Anemia\",\"mTopicURL\":\"content/HTML/anemia.htm\"}]";
            String favourites = "[{\"mTargetId\":\"T101\",\"mTopicTitle\":\"Asthma\",\"mTopicURL\":\"content/HTML/asthma.htm\"}]";
            PrefUtils.saveHistoryTableItems(gson.fromJson(history, HistoryItem[].class));
            PrefUtils.saveFavoriteTopics(gson.fromJson(favourites, HistoryItem[].class));
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            new BackupAction(activity, "100001").invoke();
            String done = activity.getString(R.string.history_bookmark_backup_success_message);
            DownloadHost.await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
            // Rechecks after the wait, so the test fails if the toast never appears.
            assertEquals(done, ShadowToast.getTextOfLatestToast());

            // Clearing both lists with null stands in for a fresh install of the app.
            PrefUtils.saveHistoryTableItems(null);
            PrefUtils.saveFavoriteTopics(null);
            Robolectric.buildService(RestoreService.class, new Intent().putExtra("user_id", "100001")).create().startCommand(0, 1);
            // Only favourites are watched, so the history assert relies on both having been
            // written by then.
            DownloadHost.await(() -> PrefUtils.getFavoriteTopics() != null);
            // Both sides go through toJson, so the lists are compared by their serialized fields
            // rather than by object equality.
            assertEquals(gson.toJson(gson.fromJson(history, HistoryItem[].class)), gson.toJson(PrefUtils.getHistoryTableItems()));
            assertEquals(gson.toJson(gson.fromJson(favourites, HistoryItem[].class)), gson.toJson(PrefUtils.getFavoriteTopics()));
        } finally {
            server.stop();
        }
    }
}
