/*
 * Robolectric tests that open the statistics screen from the main activity's menu and check its
 * period text, intake list, charts and ad banners against entries saved beforehand. setUp resets
 * TestSupport before starting main. openStatistics then takes the intent that main started from
 * the menu click and sets up a StatisticsActivity with it, so the screen is built from whatever
 * was saved before the click.
 */
package com.evneren.healthbook.statistics;

import static com.evneren.healthbook.TestSupport.idle;
import static com.evneren.healthbook.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.evneren.healthbook.MainActivity;
import com.evneren.healthbook.R;
import com.evneren.healthbook.TestSupport;
import com.evneren.healthbook.data.PersistentStorage;
import com.evneren.healthbook.data.Repository;
import com.evneren.healthbook.data.RepositoryImpl;
import com.evneren.healthbook.data.model.Medicine;
import com.evneren.healthbook.data.model.MedicineEntry;
import com.evneren.healthbook.data.model.SymptomEntry;
import com.evneren.healthbook.data.model.TemperatureUnit;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

/**
 * The qualifiers fix every test here to a 411dp by 891dp screen at xhdpi density.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StatisticsActivityTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // emptyPeriodShowsNoData saves nothing and expects no data, so it relies on the state this
        // call leaves.
        TestSupport.reset();
        main = TestSupport.startMain().get();
    }

    private StatisticsActivity openStatistics() {
        // getNextStartedActivity takes the intent that this click made main start, and setup()
        // runs the new activity through create, start and resume.
        shadowOf(main).clickMenuItem(R.id.action_statistics);
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    /**
     * The time is stored as LocalDateTime's ISO text, so 9:00 gives a value ending in T09:00.
     */
    private static void saveMedicineEntry(Repository repository, LocalDateTime dateTime, Medicine medicine) {
        MedicineEntry entry = new MedicineEntry(dateTime.toString());
        entry.setUserId(1);
        entry.setMedicine(medicine);
        repository.saveMedicineEntry(entry, TestSupport.IGNORE_SAVE);
    }

    /**
     * Expected texts use the default locale's short date style, so they match only if the screen
     * formats dates the same way.
     */
    private static String shortDate(LocalDate date) {
        return date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT));
    }

    @Test
    public void periodChipsReloadTheCharts() {
        Repository repository = RepositoryImpl.getInstance(main);
        LocalDate today = LocalDate.now();
        saveMedicineEntry(repository, today.atTime(9, 0), new Medicine(1, "Paracetamol"));
        saveMedicineEntry(repository, today.minusDays(20).atTime(9, 0), new Medicine(2, "Ibuprofen"));
        SymptomEntry symptomEntry = new SymptomEntry(today.atTime(8, 0).toString());
        symptomEntry.setUserId(1);
        symptomEntry.setTemperature(38.0, TemperatureUnit.CELSIUS);
        repository.saveSymptomEntry(symptomEntry, TestSupport.IGNORE_SAVE);
        idle();

        StatisticsActivity activity = openStatistics();
        assertEquals("Me", activity.getSupportActionBar().getSubtitle());
        // The default period covers seven days inclusive, from today minus 6 through today. The
        // Ibuprofen intake 20 days back falls outside it, so only Paracetamol is listed.
        assertEquals(shortDate(today.minusDays(6)) + " - " + shortDate(today), text(activity.findViewById(R.id.stat_period_tv)));
        assertEquals("Paracetamol - 1    ", text(activity.findViewById(R.id.intakes_tv)));
        // One point, from the single 38.0 Celsius symptom entry saved for today.
        assertEquals(1, ((LineChart) activity.findViewById(R.id.temp_overall_chart)).getData().getDataSets().get(0).getEntries().size());

        activity.findViewById(R.id.days_30_chip).performClick();
        idle();
        // Thirty days inclusive starts at today minus 29, which now takes in the intake 20 days
        // back.
        assertEquals(shortDate(today.minusDays(29)) + " - " + shortDate(today), text(activity.findViewById(R.id.stat_period_tv)));
        assertEquals(activity.getString(R.string.thirty_days), text(activity.findViewById(R.id.med_chart_period_tv)));
        assertTrue(text(activity.findViewById(R.id.intakes_tv)).contains("Ibuprofen - 1"));
        // Two data sets, matching the two medicines taken within the period.
        assertEquals(2, ((ScatterChart) activity.findViewById(R.id.meds_overall_chart)).getScatterData().getDataSets().size());

        activity.findViewById(R.id.whole_time_chip).performClick();
        idle();
        // Whole time starts at the earliest entry, the Ibuprofen intake 20 days back, because the
        // other two entries are both today.
        assertEquals(shortDate(today.minusDays(20)) + " - " + shortDate(today), text(activity.findViewById(R.id.stat_period_tv)));
    }

    @Test
    public void emptyPeriodShowsNoData() {
        // Nothing is saved here, so the intakes text shows the no_data string.
        StatisticsActivity activity = openStatistics();
        assertEquals(activity.getString(R.string.no_data), text(activity.findViewById(R.id.intakes_tv)));
    }

    @Test
    public void adsShowForAFreeUserAfterTheFirstStartOnly() throws Exception {
        assertEquals(View.GONE, openStatistics().findViewById(R.id.adView_statistics_banner_one).getVisibility());

        // After a second start of main, a free user sees both banner slots, and each holds exactly
        // one child view.
        main = TestSupport.startMain().get();
        StatisticsActivity free = openStatistics();
        for (int slot : new int[]{R.id.adView_statistics_banner_one, R.id.adView_statistics_banner_two}) {
            assertEquals(View.VISIBLE, free.findViewById(slot).getVisibility());
            assertEquals(1, ((ViewGroup) free.findViewById(slot)).getChildCount());
        }

        // The flag is stored before the next opening, and that new screen hides both slots
        // although main stays the same.
        PersistentStorage.getInstance(main).addBooleanProperty("is_pro", true);
        StatisticsActivity pro = openStatistics();
        assertEquals(View.GONE, pro.findViewById(R.id.adView_statistics_banner_one).getVisibility());
        assertEquals(View.GONE, pro.findViewById(R.id.adView_statistics_banner_two).getVisibility());
    }
}
