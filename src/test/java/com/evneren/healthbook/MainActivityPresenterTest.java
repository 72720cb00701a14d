/*
 * Tests MainActivityPresenter without an activity: RecordingView stores what the presenter hands
 * it, and readings are saved straight through the application's RepositoryImpl. subscribe() is
 * followed by idle() because the repository delivers results on the main looper. The tests cover
 * the daily maximum bars, the temperature series grouped by class, the fallback when the user
 * index is past the list, and results dropped after unsubscribe.
 */
package com.evneren.healthbook;

import static com.evneren.healthbook.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evneren.healthbook.data.RepositoryImpl;
import com.evneren.healthbook.data.model.BaseEntry;
import com.evneren.healthbook.data.model.SymptomEntry;
import com.evneren.healthbook.data.model.TemperatureUnit;
import com.evneren.healthbook.data.model.User;
import com.github.mikephil.charting.data.BarEntry;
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
public class MainActivityPresenterTest {

    /**
     * Keeps what the presenter shows.
     */
    static class RecordingView implements MainActivityContract.View {
        String userName;
        List<BarEntry> bars;
        Map<String, List<Entry>> temperatures;
        /**
         * Stays null unless the presenter reports an index, which it does only when it has to
         * correct one.
         */
        Integer reportedIndex;
        /**
         * Set by a test to ask the presenter for Fahrenheit values.
         */
        boolean fahrenheit;

        public void showUserName(String userName) {
            this.userName = userName;
        }

        public void showRecentHistory(List<BaseEntry> list) {
        }

        public void setDataToMaxTemperatureChart(List<BarEntry> entries) {
            bars = entries;
        }

        public void setDataToTemperatureChart(Map<String, List<Entry>> entriesMap) {
            temperatures = entriesMap;
        }

        public void setDataToMedChart(Map<String, List<Entry>> entriesMap) {
        }

        public boolean isFahrenheit() {
            return fahrenheit;
        }

        public void showFab() {
        }

        public String getUserDefaultName() {
            return "Me";
        }

        public void exportToCSV(List<BaseEntry> entries, String userName) {
        }

        public void setCurrentUserIndex(int index) {
            reportedIndex = index;
        }
    }

    private RepositoryImpl repository;
    private final RecordingView view = new RecordingView();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        repository = RepositoryImpl.getInstance(RuntimeEnvironment.getApplication());
    }

    private void saveTemperature(LocalDate day, int hour, double degrees, TemperatureUnit unit) {
        SymptomEntry entry = new SymptomEntry(day.atTime(hour, 0).toString());
        entry.setUserId(1);
        entry.setTemperature(degrees, unit);
        repository.saveSymptomEntry(entry, TestSupport.IGNORE_SAVE);
    }

    /**
     * A new presenter on each call, so two calls are two separate subscriptions sharing one view.
     */
    private void subscribe(int userIndex) {
        new MainActivityPresenter(userIndex, repository, view).subscribe();
        idle();
    }

    @Test
    public void eachDayBarHoldsItsHighestTemperatureInTheShownUnit() {
        LocalDate today = LocalDate.now();
        saveTemperature(today, 8, 37.0, TemperatureUnit.CELSIUS);
        saveTemperature(today, 20, 38.0, TemperatureUnit.CELSIUS);
        saveTemperature(today.minusDays(2), 8, 100.4, TemperatureUnit.FAHRENHEIT);
        // Nine days back lies outside the week and gets no bar.
        saveTemperature(today.minusDays(9), 8, 39.0, TemperatureUnit.CELSIUS);
        view.fahrenheit = true;
        subscribe(0);

        // Two bars, ordered by day: two days ago (x = 4) keeps its 100.4 ℉, and today (x = 6)
        // takes the higher of 37 and 38 ℃, converted as 38 × 9/5 + 32 = 100.4.
        assertEquals(2, view.bars.size());
        assertEquals(4, view.bars.get(0).getX(), 0);
        assertEquals(100.4, view.bars.get(0).getY(), 1e-4);
        assertEquals(6, view.bars.get(1).getX(), 0);
        assertEquals(100.4, view.bars.get(1).getY(), 1e-4);
    }

    @Test
    public void temperatureSeriesAreKeyedByType() {
        LocalDate today = LocalDate.now();
        // Each reading is classed in its own unit: 36.0 ℃ is LOW, 98.6 ℉ and 37.0 ℃ are NORMAL,
        // 39.0 ℃ is HIGH.
        saveTemperature(today, 6, 36.0, TemperatureUnit.CELSIUS);
        saveTemperature(today, 7, 98.6, TemperatureUnit.FAHRENHEIT);
        saveTemperature(today, 8, 37.0, TemperatureUnit.CELSIUS);
        saveTemperature(today, 9, 39.0, TemperatureUnit.CELSIUS);
        subscribe(0);

        assertEquals(1, view.temperatures.get("LOW").size());
        assertEquals(2, view.temperatures.get("NORMAL").size());
        assertEquals(1, view.temperatures.get("HIGH").size());
        // x is the day of the week shown, 6 for today, and y the time of day in seconds, 9 h =
        // 32400.
        assertEquals(6, view.temperatures.get("HIGH").get(0).getX(), 0);
        assertEquals(9 * 3600, view.temperatures.get("HIGH").get(0).getY(), 0);
    }

    @Test
    public void anIndexOutOfRangeFallsBackToTheFirstUser() {
        // Users are listed in creation order, so index 1 is Anna.
        repository.createUser(new User("Me"), TestSupport.IGNORE_SAVE);
        repository.createUser(new User("Anna"), TestSupport.IGNORE_SAVE);
        // A valid index is used as given and not reported back.
        subscribe(1);
        assertEquals("Anna", view.userName);
        assertNull(view.reportedIndex);

        // Index 5 is past the two users, so the first user is shown and 0 is reported back for the
        // view to store.
        subscribe(5);
        assertEquals("Me", view.userName);
        assertEquals(Integer.valueOf(0), view.reportedIndex);
    }

    @Test
    public void usersThatArriveAfterUnsubscribeAreDropped() {
        MainActivityPresenter presenter = new MainActivityPresenter(0, repository, view);
        presenter.subscribe();
        // no users yet: the default user is being saved
        shadowOf(Looper.getMainLooper()).runOneTask();
        presenter.unsubscribe();
        idle();

        // This presenter unsubscribes before any queued task runs; the null name shows that
        // neither presenter passed late users to the view.
        presenter = new MainActivityPresenter(0, repository, view);
        presenter.subscribe();
        presenter.unsubscribe();
        idle();
        assertNull(view.userName);
    }
}
