/*
 * Runs RepositoryImpl against its real database, seeded with one user, two symptoms, one medicine
 * and one unit. Results are checked through the repository's callbacks and, where stored markers
 * matter, by reading raw column values. Every write is followed by idle() before its result is
 * read, and await turns callback queries into return values. The tests fix how entries of both
 * types are merged and ordered, which markers an update writes for a missing temperature, medicine
 * or unit, how unknown ids fail, and that deleting a user removes their entries and symptom
 * relations.
 */
package com.evneren.healthbook.data;

import static com.evneren.healthbook.TestSupport.await;
import static com.evneren.healthbook.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.evneren.healthbook.TestSupport;
import com.evneren.healthbook.data.model.BaseEntry;
import com.evneren.healthbook.data.model.EntryType;
import com.evneren.healthbook.data.model.MUnit;
import com.evneren.healthbook.data.model.Medicine;
import com.evneren.healthbook.data.model.MedicineEntry;
import com.evneren.healthbook.data.model.Symptom;
import com.evneren.healthbook.data.model.SymptomEntry;
import com.evneren.healthbook.data.model.TemperatureUnit;
import com.evneren.healthbook.data.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RepositoryImplTest {

    /**
     * Records which callback method answered last.
     */
    static class Outcome implements Repository.SaveBaseEntryCallback, Repository.UpdateBaseEntryCallback,
            Repository.DeleteBaseEntryCallback, Repository.GetSymptomCallback, Repository.GetMedicineCallback,
            Repository.GetMUnitCallback {

        String last;

        public void onSaveFail() {
            last = "fail";
        }

        public void onBaseEntrySaved() {
            last = "ok";
        }

        public void onBaseEntryUpdated() {
            last = "ok";
        }

        public void onUpdateBaseEntryFail() {
            last = "fail";
        }

        public void onBaseEntryDeleted() {
            last = "ok";
        }

        public void onDeleteBaseEntryFail() {
            last = "fail";
        }

        public void onSymptomLoaded(Symptom symptom) {
            last = "ok";
        }

        public void onMedicineLoaded(Medicine medicine) {
            last = "ok";
        }

        public void onMUnitLoaded(MUnit mUnit) {
            last = "ok";
        }

        public void onDataNotAvailable() {
            last = "not available";
        }
    }

    private RepositoryImpl repository;
    /**
     * Ids 1 and 2 follow the order setUp seeds the symptoms in, and aspirin and mg are each the
     * first row of their table.
     */
    private final Symptom cough = new Symptom(1, "Cough");
    private final Symptom fever = new Symptom(2, "Fever");
    private final Medicine aspirin = new Medicine(1, "Aspirin");
    private final MUnit mg = new MUnit(1, "mg");

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        repository = RepositoryImpl.getInstance(RuntimeEnvironment.getApplication());
        // The entries the helpers save all belong to this first user, id 1.
        repository.createUser(new User("Me"), TestSupport.IGNORE_SAVE);
        repository.createDefaultSymptoms(Arrays.asList(new Symptom("Cough"), new Symptom("Fever")));
        repository.createDefaultMedicines(Arrays.asList(new Medicine("Aspirin")));
        repository.createDefaultMUnits(Arrays.asList(new MUnit("mg")));
        idle();
    }

    /**
     * Saves for user 1 and idles so the row exists before the test goes on; the tests address the
     * first saved symptom entry directly as id 1.
     */
    private SymptomEntry symptomEntry(String dateTime, Symptom... symptoms) {
        SymptomEntry entry = new SymptomEntry(dateTime);
        entry.setUserId(1);
        entry.setSymptoms(Arrays.asList(symptoms));
        repository.saveSymptomEntry(entry, TestSupport.IGNORE_SAVE);
        idle();
        return entry;
    }

    /**
     * Every medicine entry here has dose 2; unit may be null to save an entry without one.
     */
    private MedicineEntry medicineEntry(String dateTime, Medicine medicine, MUnit unit) {
        MedicineEntry entry = new MedicineEntry(dateTime);
        entry.setUserId(1);
        entry.setMedicine(medicine);
        entry.setDoze(2);
        entry.setmUnit(unit);
        repository.saveMedicineEntry(entry, TestSupport.IGNORE_SAVE);
        idle();
        return entry;
    }

    private List<BaseEntry> entries() {
        return await(done -> repository.getAllEntries(1, done::accept));
    }

    /**
     * Returns null when no entry of that type has that id.
     */
    private BaseEntry entry(int id, EntryType type) {
        return await(done -> repository.getBaseEntry(id, type, done::accept));
    }

    /**
     * One column of one row, straight from the database.
     */
    private static String column(String table, String column, int id) {
        try (Cursor cursor = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM " + table + " WHERE id = ?", new String[]{String.valueOf(id)})) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void allEntriesAreMergedNewestFirstWithSymptomsAheadAtTheSameTime() {
        // Saved out of order across two tables. Expected order: the two entries sharing the latest
        // time (symptom before medicine), then the second day, then the first.
        medicineEntry("2026-01-02T08:00", aspirin, mg);
        symptomEntry("2026-01-01T08:00", cough);
        medicineEntry("2026-01-03T08:00", aspirin, mg);
        symptomEntry("2026-01-03T08:00", fever);

        List<BaseEntry> entries = entries();
        assertEquals(4, entries.size());
        assertEquals(EntryType.SYMPTOM, entries.get(0).getType());
        assertEquals(EntryType.MEDICINE, entries.get(1).getType());
        assertEquals("2026-01-02T08:00", entries.get(2).getDateTime());
        assertEquals("2026-01-01T08:00", entries.get(3).getDateTime());
    }

    @Test
    public void updatingASymptomEntryWithoutTemperatureWritesTheMarkersAndReplacesItsSymptoms() {
        SymptomEntry saved = symptomEntry("2026-01-01T08:00", cough);
        // Uses id 1 to update the row just saved, first giving it a Fahrenheit temperature so
        // there is one to clear.
        SymptomEntry withTemperature = new SymptomEntry(1, saved.getDateTime());
        withTemperature.setUserId(1);
        withTemperature.setTemperature(38.5, TemperatureUnit.FAHRENHEIT);
        withTemperature.setSymptoms(Arrays.asList(cough));
        repository.updateSymptomEntry(withTemperature, new Outcome());
        idle();
        assertEquals(TemperatureUnit.FAHRENHEIT, ((SymptomEntry) entry(1, EntryType.SYMPTOM)).getTempUnit());

        // The second update has no temperature and swaps Cough for Fever.
        SymptomEntry update = new SymptomEntry(1, saved.getDateTime());
        update.setUserId(1);
        update.setSymptoms(Arrays.asList(fever));
        Outcome outcome = new Outcome();
        repository.updateSymptomEntry(update, outcome);
        idle();

        assertEquals("ok", outcome.last);
        // Without a temperature, both columns get -1 rather than NULL, and reading back turns that
        // into no temperature.
        assertEquals("-1", column("symptom_entries", "degrees", 1));
        assertEquals("-1", column("symptom_entries", "temperature_unit", 1));
        SymptomEntry read = (SymptomEntry) entry(1, EntryType.SYMPTOM);
        assertNull(read.getTemperature());
        // One symptom, not two, shows the old relation was replaced rather than added to.
        assertEquals(1, read.getSymptoms().size());
        assertEquals("Fever", read.getSymptoms().get(0).getName());
    }

    @Test
    public void updatingAMedicineEntryWithoutMedicineClearsMedicineDoseAndUnit() {
        MedicineEntry saved = medicineEntry("2026-01-01T08:00", aspirin, mg);
        assertEquals("mg", ((MedicineEntry) entry(1, EntryType.MEDICINE)).getmUnit().getName());
        MedicineEntry update = new MedicineEntry(1, saved.getDateTime());
        update.setUserId(1);
        update.setComment("none taken");
        repository.updateMedicineEntry(update, new Outcome());
        idle();

        // All three columns are written as -1, which reads back as no medicine, dose 0 and no
        // unit, while the comment is kept.
        assertEquals("-1", column("medicine_entries", "medicine_id", 1));
        assertEquals("-1", column("medicine_entries", "doze", 1));
        assertEquals("-1", column("medicine_entries", "unit_id", 1));
        MedicineEntry read = (MedicineEntry) entry(1, EntryType.MEDICINE);
        assertNull(read.getMedicine());
        assertEquals(0, read.getDose(), 0);
        assertEquals("none taken", read.getComment());
    }

    @Test
    public void aMedicineEntryWithoutUnitLeavesTheUnitUnset() {
        // Unlike an update without a medicine, a save without a unit leaves unit_id NULL instead
        // of -1, and the rest of the entry still reads back.
        medicineEntry("2026-01-01T08:00", aspirin, null);
        assertNull(column("medicine_entries", "unit_id", 1));
        MedicineEntry read = (MedicineEntry) entry(1, EntryType.MEDICINE);
        assertEquals("Aspirin", read.getMedicine().getName());
        assertEquals(2, read.getDose(), 0);
        assertNull(read.getmUnit());
    }

    @Test
    public void unknownIdsReportFailureAndMissingItemsAreNotAvailable() {
        Outcome outcome = new Outcome();
        SymptomEntry symptomEntry = new SymptomEntry(99, "2026-01-01T08:00");
        MedicineEntry medicineEntry = new MedicineEntry(99, "2026-01-01T08:00");
        // Id 99 exists in no table, so each of these calls must answer through its fail callback.
        List<Runnable> failing = Arrays.asList(
                () -> repository.updateSymptomEntry(symptomEntry, outcome),
                () -> repository.updateMedicineEntry(medicineEntry, outcome),
                () -> repository.deleteSymptomEntry(99, outcome),
                () -> repository.deleteMedicineEntry(99, outcome),
                () -> repository.updateUser(new User(99, "Nobody"), outcome),
                () -> repository.deleteUser(99, outcome),
                () -> repository.updateSymptom(new Symptom(99, "x"), outcome),
                () -> repository.deleteMUnit(99, outcome));
        for (Runnable call : failing) {
            // Cleared before every call, so the assertion sees only this call's answer.
            outcome.last = null;
            call.run();
            idle();
            assertEquals("fail", outcome.last);
        }
        // Loads of missing items answer with onDataNotAvailable rather than a fail callback.
        List<Runnable> missing = Arrays.asList(
                () -> repository.getSymptom(99, outcome),
                () -> repository.getMedicine(99, outcome),
                () -> repository.getMUnit(99, outcome));
        for (Runnable call : missing) {
            outcome.last = null;
            call.run();
            idle();
            assertEquals("not available", outcome.last);
        }
        // Aspirin, id 1, loads, so the same Outcome also reaches the success path.
        repository.getMedicine(1, outcome);
        idle();
        assertEquals("ok", outcome.last);
    }

    @Test
    public void anEntryIsFoundOnlyUnderItsOwnType() {
        // Medicine and symptom entries are numbered separately, so id 1 under SYMPTOM finds
        // nothing here.
        medicineEntry("2026-01-01T08:00", aspirin, mg);
        assertEquals(EntryType.MEDICINE, entry(1, EntryType.MEDICINE).getType());
        assertNull(entry(1, EntryType.SYMPTOM));
    }

    @Test
    public void deletingAUserRemovesTheirEntriesAndSymptomRelations() {
        symptomEntry("2026-01-01T08:00", cough);
        medicineEntry("2026-01-01T09:00", aspirin, mg);
        Outcome outcome = new Outcome();
        // Deleting user 1 must also remove both of their entries and every row in
        // entries_symptom_relations.
        repository.deleteUser(1, outcome);
        idle();

        assertEquals("ok", outcome.last);
        List<User> users = await(done -> repository.getAllUsers(done::accept));
        assertTrue(users.isEmpty());
        assertNull(entry(1, EntryType.SYMPTOM));
        assertNull(entry(1, EntryType.MEDICINE));
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .getReadableDatabase(), "entries_symptom_relations"));
    }
}
