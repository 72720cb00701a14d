/*
 * Tests the history list adapter on its own: its text filter, the split between computing and
 * publishing a filter result, and the cap on shown rows. Entries are built in memory with fixed
 * dates; with a cap of 0 all eight entries are shown, and an empty list still yields one row.
 */
package com.evneren.healthbook;

import static org.junit.Assert.assertEquals;

import android.widget.Filter;

import com.evneren.healthbook.data.model.BaseEntry;
import com.evneren.healthbook.data.model.Medicine;
import com.evneren.healthbook.data.model.MedicineEntry;
import com.evneren.healthbook.data.model.Symptom;
import com.evneren.healthbook.data.model.SymptomEntry;
import com.evneren.healthbook.data.model.TemperatureUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class RecentHistoryRvAdapterTest {

    private static SymptomEntry symptomEntry(String symptom, Double degrees) {
        // Fixed dates keep these entries independent of today's date.
        SymptomEntry entry = new SymptomEntry(1, "2026-01-01T08:00");
        entry.setSymptoms(Arrays.asList(new Symptom(1, symptom)));
        if (degrees != null) {
            entry.setTemperature(degrees, TemperatureUnit.CELSIUS);
        }
        return entry;
    }

    private static MedicineEntry medicineEntry(String medicine, String comment) {
        MedicineEntry entry = new MedicineEntry(1, "2026-01-02T08:00");
        // A null medicine checks that the filter gets past a missing medicine and still matches
        // the comment.
        entry.setMedicine(medicine != null ? new Medicine(1, medicine) : null);
        entry.setComment(comment);
        return entry;
    }

    /**
     * Two entries for each rule of the filter.
     */
    private static List<BaseEntry> entries() {
        // Two entries per rule: symptom name, temperature, medicine name and comment, so each
        // query below matches exactly the two of its rule.
        return new ArrayList<>(Arrays.asList(symptomEntry("Cough", null), symptomEntry("Cough", null),
                symptomEntry("Fever", 38.5), symptomEntry("Fever", 38.5),
                medicineEntry("Aspirin", null), medicineEntry("Aspirin", null),
                medicineEntry(null, "after lunch"), medicineEntry(null, "lunch again")));
    }

    private static int filter(RecentHistoryRvAdapter adapter, String query) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // On a device filtering finishes later; the listener counts down once the result is
        // published, and waitFor runs the looper until it has.
        adapter.getFilter().filter(query, count -> done.countDown());
        TestSupport.waitFor(() -> done.getCount() == 0);
        return adapter.getItemCount();
    }

    @Test
    public void filterMatchesSymptomTemperatureMedicineAndComment() throws Exception {
        List<BaseEntry> list = entries();
        SymptomEntry withoutSymptoms = new SymptomEntry(1, "2026-01-03T08:00");
        // A ninth entry with null symptoms checks that filtering does not fail on it.
        withoutSymptoms.setSymptoms(null);
        list.add(withoutSymptoms);
        RecentHistoryRvAdapter adapter = new RecentHistoryRvAdapter(RuntimeEnvironment.getApplication(), list, 0, null);
        // "COUGH" shows matching ignores case, "38.5" matches the temperature, "aspir" part of a
        // name, "lunch" two comments; a blank query keeps all nine.
        Object[][] cases = {{"COUGH", 2}, {"38.5", 2}, {"aspir", 2}, {"lunch", 2}, {"  ", 9}};
        for (Object[] c : cases) {
            assertEquals((String) c[0], (int) c[1], filter(adapter, (String) c[0]));
        }
    }

    /**
     * On a device performFiltering runs on a worker thread (Robolectric runs filter() whole on the
     * calling thread), so it must leave the rows to publishResults.
     */
    @Test
    public void theRowsChangeOnlyWhenTheFilterResultIsPublished() {
        RecentHistoryRvAdapter adapter = new RecentHistoryRvAdapter(RuntimeEnvironment.getApplication(), entries(), 0, null);
        Filter filter = adapter.getFilter();
        // performFiltering is protected, so it is reached by reflection; on its own it must leave
        // all eight rows in place.
        Object results = ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
                ClassParameter.from(CharSequence.class, "cough"));
        assertEquals(8, adapter.getItemCount());
        ReflectionHelpers.callInstanceMethod(filter, "publishResults",
                ClassParameter.from(CharSequence.class, "cough"),
                ClassParameter.from((Class<Object>) results.getClass(), results));
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void maxItemsCapsTheRows() {
        // A cap of 2 shows 2 rows, a cap of 10 shows all 8 entries, and an empty list shows its
        // single empty-state row.
        assertEquals(2, new RecentHistoryRvAdapter(RuntimeEnvironment.getApplication(), entries(), 2, null).getItemCount());
        assertEquals(8, new RecentHistoryRvAdapter(RuntimeEnvironment.getApplication(), entries(), 10, null).getItemCount());
        assertEquals(1, new RecentHistoryRvAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(), 2, null).getItemCount());
    }
}
