/*
 * Checks BillingManager's purchase query against a BillingClient whose recorded purchases and
 * response code each test sets first. The result is captured through the query's callback as a
 * premium flag and a response code.
 */
package com.evneren.healthbook.billing;

import static org.junit.Assert.assertArrayEquals;

import com.android.billingclient.api.BillingClient;
import com.evneren.healthbook.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own manager; its
     * listener ignores purchase updates.
     */
    private final BillingManager manager = new BillingManager(null, purchases -> {
    });

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * What the purchases query reported: premium as 1 or 0, then the code.
     */
    private int[] queryPurchases() {
        // The array stays {0, 0} if the callback has not run by the time queryPurchases returns,
        // so a late answer fails the assertion.
        int[] reported = new int[2];
        manager.queryPurchases((isPremium, code) -> {
            reported[0] = isPremium ? 1 : 0;
            reported[1] = code;
        });
        return reported;
    }

    @Test
    public void aRequestWhileDisconnectedRunsAfterTheReconnect() {
        BillingClient.recordPurchase(BillingManager.SKU_PREMIUM);
        // Destroying first means the query must reconnect and still report the recorded premium
        // purchase with OK.
        manager.destroy();
        assertArrayEquals(new int[]{1, BillingClient.BillingResponse.OK}, queryPurchases());
    }

    @Test
    public void aFailedPurchasesQueryReportsItsCode() {
        // With the client answering ERROR, premium reads as 0 and the error code is passed
        // through.
        BillingClient.setResponseCode(BillingClient.BillingResponse.ERROR);
        assertArrayEquals(new int[]{0, BillingClient.BillingResponse.ERROR}, queryPurchases());
    }
}
