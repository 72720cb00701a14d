/*
 * Tests StatisticsPresenter directly against a RecordingView that keeps only the start date and
 * the medicine intakes it is handed. Each test saves Aspirin intakes for user 1. intakes() then
 * builds a presenter and sets the period filter before subscribe, so the first load already uses
 * that period. Finally it counts the Aspirin entries the view received.
 */
package com.evneren.healthbook.statistics;

import static com.evneren.healthbook.TestSupport.idle;
import static org.junit.Assert.assertEquals;

import com.evneren.healthbook.TestSupport;
import com.evneren.healthbook.data.RepositoryImpl;
import com.evneren.healthbook.data.model.Medicine;
import com.evneren.healthbook.data.model.MedicineEntry;
import com.github.mikephil.charting.data.Entry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatisticsPresenterTest {

    /**
     * Keeps the period and the medicine intakes that the presenter shows.
     */
    static class RecordingView implements StatisticsContract.View {
        LocalDate from;
        /**
         * Both stay null until the presenter calls showPeriod and showMedIntakes.
         */
        Map<String, List<Entry>> intakes;

        public int getAppUserId() {
            // Same user id as the one the saved intakes carry.
            return 1;
        }

        public void showPeriod(LocalDate fromDate, LocalDate tillDate) {
            from = fromDate;
        }

        public boolean isFahrenheit() {
            return false;
        }

        public void setDataToTempOverallChart(List<Entry> tempentries) {
        }

        public void setDataToMedChart(Map<String, List<Entry>> medEntries) {
        }

        public void showMedIntakes(Map<String, List<Entry>> medEntries) {
            intakes = medEntries;
        }

        public void setDataToSymptomsChart(Map<String, List<Entry>> symptomsEntries) {
        }
    }

    private RepositoryImpl repository;
    private final RecordingView view = new RecordingView();
    private final LocalDate today = LocalDate.now();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        repository = RepositoryImpl.getInstance(RuntimeEnvironment.getApplication());
    }

    private void saveIntake(String dateTime) {
        MedicineEntry entry = new MedicineEntry(dateTime);
        entry.setUserId(1);
        entry.setMedicine(new Medicine(1, "Aspirin"));
        repository.saveMedicineEntry(entry, TestSupport.IGNORE_SAVE);
    }

    /**
     * Returns 0 for an empty intakes map, otherwise the size of the Aspirin list.
     */
    private int intakes(PeriodFilterType period) {
        StatisticsPresenter presenter = new StatisticsPresenter(repository, view);
        repository.createMedicine(new Medicine("Aspirin"), TestSupport.IGNORE_SAVE);
        presenter.setFiltering(period);
        presenter.subscribe();
        idle();
        return view.intakes.isEmpty() ? 0 : view.intakes.get("Aspirin").size();
    }

    @Test
    public void bothEndsOfAPeriodCountAndUnparsedDatesAreLeftOut() {
        // With DAYS_7 the intakes at today 23:59 and today minus 6 at 00:00 sit on the period's
        // two ends and count. The one at 23:59 seven days back falls just outside, and the text
        // that is no date is left out, giving 2.
        saveIntake(today.atTime(23, 59).toString());
        saveIntake(today.minusDays(6).atStartOfDay().toString());
        saveIntake(today.minusDays(7).atTime(23, 59).toString());
        saveIntake("yesterday morning");

        assertEquals(2, intakes(PeriodFilterType.DAYS_7));
        assertEquals(today.minusDays(6), view.from);
    }

    @Test
    public void wholeTimeStartsAtTheEarliestEntry() {
        // Whole time takes its start from the earliest intake, 100 days back, so both intakes
        // count.
        saveIntake(today.minusDays(100).atTime(9, 0).toString());
        saveIntake(today.atTime(9, 0).toString());

        assertEquals(2, intakes(PeriodFilterType.WHOLE_TIME));
        assertEquals(today.minusDays(100), view.from);
    }
}
