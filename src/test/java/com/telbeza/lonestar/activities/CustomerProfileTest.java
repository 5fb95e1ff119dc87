/*
 * Launches the splash screen for a customer id that `registerAnn` has already created on the local
 * server, then checks that the customer's first name, last name and profession are fetched and
 * stored in preferences.
 */
package com.telbeza.lonestar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerProfileTest {

    @Rule
    public final VendorServer server = new VendorServer();

    @Test
    public void startStoresTheCustomersNameAndProfession() throws Exception {
        PrefUtils.setSkyscapeCustomerId(server.registerAnn());
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The profile arrives through background work, so the test polls until the profession is
        // set. The name checks that follow assume the names are already stored by then.
        assertTrue(VendorServer.await(() -> PrefUtils.getCustomerProfession() != null));
        assertEquals("Ann", PrefUtils.getFirstName());
        assertEquals("Lee", PrefUtils.getLastName());
        assertEquals("Nurse", PrefUtils.getCustomerProfession());
    }
}
