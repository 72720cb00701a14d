/*
 * Sort directions for RecentHistoryRvAdapter.sortByDate; ACS puts earlier date strings first.
 */
package com.evneren.healthbook;

public enum SortOrder {
    ACS,
    DESC
}
