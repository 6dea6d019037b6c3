package com.coloros.cloud.multiaccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rule the devices sheet marks a device by: a client older than the least version of its OS (V5 235, V6 346,
 * V7 436) is low; a missing, short or unknown OS version says nothing; an unreadable client version is low.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiAccountManagerTest {

    @Test
    public void lowVersionRule() {
        MultiAccountManager manager = MultiAccountManager.getInstance();
        assertTrue(manager.isLowVersion("V7.1", "435"));
        assertFalse(manager.isLowVersion("V7.1", "436"));
        assertTrue(manager.isLowVersion("V5.2", "234"));
        assertFalse(manager.isLowVersion("V6", "500"));
        assertTrue(manager.isLowVersion("V6", "x"));
        assertFalse(manager.isLowVersion("V9.0", "1"));
        assertFalse(manager.isLowVersion("V", "1"));
        assertFalse(manager.isLowVersion(null, "1"));
        assertFalse(manager.isLowVersion("V7", ""));
    }
}
