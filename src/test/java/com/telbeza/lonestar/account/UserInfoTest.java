package com.telbeza.lonestar.account;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.download.DownloadHost;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadHost.class)
public class UserInfoTest {

    @Test
    public void aFailedGroupDetailsAnswerKeepsTheSavedUserData() throws Exception {
        DownloadHost.start().stop();
        Application app = RuntimeEnvironment.getApplication();
        SampleTitle.install(app);
        File userData = new File(app.getFilesDir(), "userData.json");
        Files.writeString(userData.toPath(), "{\"status\":\"success\"}");
        PrefUtils.setSkyscapeCustomerId("100001");

        Robolectric.buildActivity(HomeActivity.class).setup();
        long end = System.currentTimeMillis() + 3000;
        DownloadHost.await(() -> System.currentTimeMillis() > end);
        assertEquals("{\"status\":\"success\"}", Files.readString(userData.toPath()));
    }
}
