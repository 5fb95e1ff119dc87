/*
 * Opening the account-link screen while a customer is linked unlinks at once and finishes. The
 * result has code 1, `account_link_action` "unlink" and the former id under "user_id". Without a
 * linked account, the screen stays open.
 */
package com.telbeza.lonestar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnlinkAccountTest {

    @Test
    public void unlinksAndReturnsTheFormerUser() {
        PrefUtils.setSkyscapeCustomerId("100001");
        PrefUtils.markSkyscapeAccountLinkStatus(true);
        SkyscapeAccountLinkActivity unlink = Robolectric.buildActivity(SkyscapeAccountLinkActivity.class).setup().get();
        assertTrue(unlink.isFinishing());
        assertFalse(PrefUtils.isSkyscapeAccountLinked());
        assertEquals(1, shadowOf(unlink).getResultCode());
        assertEquals("unlink", shadowOf(unlink).getResultIntent().getStringExtra("account_link_action"));
        assertEquals("100001", shadowOf(unlink).getResultIntent().getStringExtra("user_id"));

        // nothing linked: the screen stays
        assertFalse(Robolectric.buildActivity(SkyscapeAccountLinkActivity.class).setup().get().isFinishing());
    }
}
