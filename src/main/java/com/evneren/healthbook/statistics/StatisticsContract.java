/*
 * Links the statistics screen and its presenter: the view supplies the user id and temperature
 * unit and receives the period and chart entries, while the presenter adds a period filter to
 * BasePresenter.
 */
package com.evneren.healthbook.statistics;

import com.evneren.healthbook.BasePresenter;
import com.github.mikephil.charting.data.Entry;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

public interface StatisticsContract {

    interface View {

        int getAppUserId();

        void showPeriod(LocalDate fromDate, LocalDate tillDate);

        boolean isFahrenheit();

        void setDataToTempOverallChart(List<Entry> tempentries);

        void setDataToMedChart(Map<String, List<Entry>> medEntries);

        void showMedIntakes(Map<String, List<Entry>> medEntries);

        void setDataToSymptomsChart(Map<String, List<Entry>> symptomsEntries);
    }

    interface Presenter extends BasePresenter {

        void setFiltering(PeriodFilterType periodFilterType);
    }
}
