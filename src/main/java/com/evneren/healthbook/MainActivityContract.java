/*
 * Contract between the main screen and its presenter. View holds what the presenter pushes to the
 * screen (user name, history, chart data, CSV export) and what it asks the screen for (unit
 * choice, default user name). Presenter adds entry loading, current-user access and the export
 * action to the BasePresenter lifecycle.
 */
package com.evneren.healthbook;

import com.evneren.healthbook.data.model.BaseEntry;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.List;
import java.util.Map;

public interface MainActivityContract {
    interface View {

        void showUserName(String userName);

        void showRecentHistory(List<BaseEntry> list);

        void setDataToMaxTemperatureChart(List<BarEntry> entries);

        /**
         * Map keys name the chart series; the presenter keys temperatures by TemperatureType name.
         */
        void setDataToTemperatureChart(Map<String, List<Entry>> entriesMap);

        /**
         * The presenter keys this map by medicine name, so each medicine forms its own series.
         */
        void setDataToMedChart(Map<String, List<Entry>> entriesMap);

        boolean isFahrenheit();

        void showFab();

        String getUserDefaultName();

        void exportToCSV(List<BaseEntry> entries, String userName);

        /**
         * The presenter calls this after it falls back to user 0, so the screen can keep its
         * stored index in step.
         */
        void setCurrentUserIndex(int index);
    }

    interface Presenter extends BasePresenter {

        void getAllEntries();

        int getCurrentUserId();

        String getCurrentUserName();

        void setCurrentUserIndex(int index);

        void onExportToCsvClicked();
    }
}
