package com.telbeza.lonestar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LicenseAgreementTest {

    @Rule
    public final VendorServer server = new VendorServer();

    @Test
    public void showsTheFetchedAgreementAndAcceptGoesHome() throws Exception {
        PrefUtils.setSkyscapeCustomerId("100001");
        PrefUtils.markSkyscapeAccountLinkStatus(true);
        SplashActivity splash = StartRoutingTest.start();
        View eula = splash.getSupportFragmentManager().findFragmentByTag("dialog").requireView();
        View accept = eula.findViewById(R.id.btn_eula_accept);
        // The test treats the accept button becoming enabled as the sign that the agreement
        // download finished. The file and URL checks below rely on that.
        assertTrue(VendorServer.await(accept::isEnabled));

        File license = new File(splash.getFilesDir(), TitleSchemaHelper.LICENSE_AGREEMENT_FILE);
        assertEquals("file://" + license.getAbsolutePath(),
                shadowOf((WebView) eula.findViewById(R.id.eula_web_view)).getLastLoadedUrl());
        assertTrue(license.length() > 0);

        accept.performClick();
        // Draining the main looper lets any work queued by the click run before the preference and
        // next-activity checks.
        ShadowLooper.idleMainLooper();
        assertTrue(PrefUtils.isEulaAccepted());
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
