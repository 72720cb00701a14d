/*
 * Period choices the statistics screen sends to its presenter as a filter.
 */
package com.evneren.healthbook.statistics;

public enum PeriodFilterType {
    DAYS_7, DAYS_30, DAYS_60, DAYS_90, WHOLE_TIME, CUSTOM_PERIOD
}
