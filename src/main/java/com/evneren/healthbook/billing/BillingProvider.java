/*
 * Gives code that holds only its host a way to reach the BillingManager.
 */
package com.evneren.healthbook.billing;

public interface BillingProvider {
    BillingManager getBillingManager();
}
