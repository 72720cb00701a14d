/*
 * Drives the symptom and medicine presenters against the real repository, with each View replaced
 * by a form object: the test sets the form's public fields, presses save, and the form's callbacks
 * record what the presenter showed or returned. Each presenter is built, subscribed and left to
 * settle before use. After every onFabClicked the test idles before reading user 1's saved entries
 * back. Together the tests pin which forms count as empty, that an edit updates rather than
 * inserts, how the Celsius/Fahrenheit toggle rescales the picker, and which medicine fields
 * survive a save.
 */
package com.evneren.healthbook.addeditentryinit;

import static com.evneren.healthbook.TestSupport.await;
import static com.evneren.healthbook.TestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.evneren.healthbook.TestSupport;
import com.evneren.healthbook.addeditentryinit.medicines.MedicinesContract;
import com.evneren.healthbook.addeditentryinit.medicines.MedicinesPresenter;
import com.evneren.healthbook.addeditentryinit.symptoms.SymptomsContract;
import com.evneren.healthbook.addeditentryinit.symptoms.SymptomsPresenter;
import com.evneren.healthbook.data.DatabaseHelper;
import com.evneren.healthbook.data.RepositoryImpl;
import com.evneren.healthbook.data.model.BaseEntry;
import com.evneren.healthbook.data.model.MUnit;
import com.evneren.healthbook.data.model.Medicine;
import com.evneren.healthbook.data.model.MedicineEntry;
import com.evneren.healthbook.data.model.Symptom;
import com.evneren.healthbook.data.model.SymptomEntry;
import com.evneren.healthbook.data.model.TemperatureUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntryPresentersTest {

    /**
     * A form whose fields the test fills, keeping what the presenter shows.
     */
    static class SymptomsForm implements SymptomsContract.View {
        /**
         * With degrees left at -1, no checked ids and an empty comment, the presenter reports the
         * form as empty, as the first test shows.
         */
        double degrees = -1;
        List<Integer> checked = new ArrayList<>();
        String comment = "";
        /**
         * Filled by setupTemperatureLayout as min, max, value, fraction and the visible flag as 1
         * or 0, so a whole layout can be checked with one array assertion.
         */
        int[] temperatureLayout;
        boolean emptyError;
        /**
         * Stays null until the presenter closes the form; then it holds the result code the
         * presenter passed.
         */
        Integer result;

        public void setPresenter(SymptomsContract.Presenter presenter) {
        }

        /**
         * Every entry these forms save belongs to user 1, which is also the user that entries()
         * reads back.
         */
        public int getAppUserId() {
            return 1;
        }

        public void setupTemperatureButton() {
        }

        public void setupTemperatureLayout(int min, int max, int value, int fraction, boolean visible) {
            temperatureLayout = new int[]{min, max, value, fraction, visible ? 1 : 0};
        }

        public void populateSymptomsChipGroup(List<Symptom> symptomsList) {
        }

        public void checkSymptom(int symptomId) {
        }

        public void setComment(String comment) {
        }

        public String getComment() {
            return comment;
        }

        public List<Integer> getCheckedSymptomsIds() {
            return checked;
        }

        public double getDegrees() {
            return degrees;
        }

        public void showEmptyFieldsError() {
            emptyError = true;
        }

        public void goBackToMainActivity(int resCode) {
            result = resCode;
        }
    }

    static class MedicinesForm implements MedicinesContract.View {
        /**
         * Both ids start at -1, so nothing is chosen until a test sets them.
         */
        int medicineId = -1;
        int unitId = -1;
        /**
         * Left at 0 unless a test sets it; the last test saves it that way.
         */
        double dose;
        String comment = "";
        boolean emptyError;

        public void setPresenter(MedicinesContract.Presenter presenter) {
        }

        public int getAppUserId() {
            return 1;
        }

        public void populateMedicinesChipGroup(List<Medicine> medicines) {
        }

        public void checkMedicineChip(int medicineId) {
        }

        public void populateMUnitsChipGroup(List<MUnit> mUnits) {
        }

        public void showMUnitName(String mUnitName) {
        }

        public void setComment(String comment) {
        }

        public void checkMUnit(int mUnitId) {
        }

        public int getChosenMedicineId() {
            return medicineId;
        }

        public int getChosenMUnitId() {
            return unitId;
        }

        public String getComment() {
            return comment;
        }

        public double getDose() {
            return dose;
        }

        public void setDose(double dose) {
        }

        public void showEmptyFieldsError() {
            emptyError = true;
        }

        public void goBackToMainActivity(int result) {
        }
    }

    /**
     * A fixed moment passed to onFabClicked, so saves do not depend on the clock.
     */
    private static final LocalDateTime NOW = LocalDateTime.of(2026, 3, 1, 9, 30);
    private RepositoryImpl repository;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        repository = RepositoryImpl.getInstance(RuntimeEnvironment.getApplication());
        // The tests refer to Cough, Fever, Aspirin and mg by ids 1, 2, 1 and 1, so the seeding
        // order matters.
        repository.createDefaultSymptoms(Arrays.asList(new Symptom("Cough"), new Symptom("Fever")));
        repository.createDefaultMedicines(Arrays.asList(new Medicine("Aspirin")));
        repository.createDefaultMUnits(Arrays.asList(new MUnit("mg")));
        // Idling here puts the seeded rows in place before any presenter subscribes and loads its
        // lists.
        idle();
    }

    private List<BaseEntry> entries() {
        // await turns the callback-based query into a returned list of user 1's entries.
        return await(done -> repository.getAllEntries(1, done::accept));
    }

    private SymptomsPresenter symptomsPresenter(SymptomEntry entryToEdit, SymptomsForm form) {
        SymptomsPresenter presenter = new SymptomsPresenter(entryToEdit, false, repository, form);
        // subscribe loads the form's data, and idling afterwards lets that load reach the form
        // before the test reads temperatureLayout or presses save.
        presenter.subscribe();
        idle();
        return presenter;
    }

    private MedicinesPresenter medicinesPresenter(MedicinesForm form) {
        MedicinesPresenter presenter = new MedicinesPresenter(null, repository, form);
        presenter.subscribe();
        idle();
        return presenter;
    }

    /**
     * Reads unit_id of the first medicine_entries row as text, so SQL NULL comes back as null. An
     * entry must already be saved, or getString fails on the empty cursor.
     */
    private static String unitIdColumn() {
        try (Cursor cursor = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT unit_id FROM medicine_entries", null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void anEmptySymptomsFormIsRefusedAndACommentAloneIsSaved() {
        SymptomsForm form = new SymptomsForm();
        SymptomsPresenter presenter = symptomsPresenter(null, form);
        // A form with no degrees, no checked symptoms and an empty comment must be refused without
        // writing anything.
        form.comment = "";
        presenter.onFabClicked(NOW);
        idle();
        assertTrue(form.emptyError);
        assertTrue(entries().isEmpty());

        // The same presenter then accepts a comment on its own; -1 equals Activity.RESULT_OK, the
        // code it closes with here.
        form.comment = "tired";
        presenter.onFabClicked(NOW);
        idle();
        assertEquals(Integer.valueOf(-1), form.result);
        assertEquals("tired", entries().get(0).getComment());
    }

    @Test
    public void anEditKeepsTheEntrysIdAndItsCheckedSymptoms() {
        SymptomsForm form = new SymptomsForm();
        // Saves Cough (id 1) alone, then reopens that entry for editing.
        form.checked = Arrays.asList(1);
        symptomsPresenter(null, form).onFabClicked(NOW);
        idle();
        SymptomEntry saved = (SymptomEntry) entries().get(0);
        // The temperature is set only on the in-memory entry handed to the edit presenter; the
        // layout assertion shows the presenter takes it from there.
        saved.setTemperature(37.5, TemperatureUnit.CELSIUS);

        SymptomsForm editForm = new SymptomsForm();
        SymptomsPresenter presenter = symptomsPresenter(saved, editForm);
        // 37.5 Celsius shows as a 35 to 44 range, with whole part 37, fraction 5 and the picker
        // visible.
        assertArrayEquals(new int[]{35, 44, 37, 5, 1}, editForm.temperatureLayout);
        // Adds Fever (id 2) and a new temperature before saving the edit.
        editForm.checked = Arrays.asList(1, 2);
        editForm.degrees = 38.2;
        presenter.onFabClicked(NOW);
        idle();

        List<BaseEntry> entries = entries();
        // A single entry with the original id proves the edit updated the row instead of inserting
        // a second one.
        assertEquals(1, entries.size());
        SymptomEntry read = (SymptomEntry) entries.get(0);
        assertEquals(saved.getId(), read.getId());
        assertEquals(2, read.getSymptoms().size());
        assertEquals(38.2, read.getDegrees(), 1e-9);
    }

    @Test
    public void setFahrenheitConvertsThePickersValue() {
        SymptomsForm form = new SymptomsForm();
        SymptomsPresenter presenter = symptomsPresenter(null, form);
        // 37.0 Celsius becomes 98.6 Fahrenheit, so the picker shows 98 with fraction 6 within 80
        // to 111; the visible flag is 0 in both calls of this test.
        presenter.setFahrenheit(true, 37.0);
        assertArrayEquals(new int[]{80, 111, 98, 6, 0}, form.temperatureLayout);
        // Switching back converts 98.6 to 37.0 with fraction 0. The bounds 27 and 44 match 80 and
        // 111 Fahrenheit (about 26.7 and 43.9 Celsius), rounded.
        presenter.setFahrenheit(false, 98.6);
        assertArrayEquals(new int[]{27, 44, 37, 0, 0}, form.temperatureLayout);
        // The saved unit follows the toggle's last position, Celsius, not the size of the number.
        form.degrees = 99.5;
        presenter.onFabClicked(NOW);
        idle();
        assertEquals(TemperatureUnit.CELSIUS, ((SymptomEntry) entries().get(0)).getTempUnit());
    }

    @Test
    public void aMedicineEntryNeedsAMedicineOrACommentAndKeepsAUnitOnlyWithAMedicine() {
        MedicinesForm form = new MedicinesForm();
        MedicinesPresenter presenter = medicinesPresenter(form);
        // A unit chosen with no medicine and no comment still counts as empty.
        form.unitId = 1;
        presenter.onFabClicked(NOW);
        idle();
        assertTrue(form.emptyError);
        assertTrue(entries().isEmpty());

        // A comment alone is enough: the entry is saved with no medicine, and the chosen unit is
        // not written, leaving unit_id NULL.
        form.comment = "forgot which";
        presenter.onFabClicked(NOW);
        idle();
        MedicineEntry read = (MedicineEntry) entries().get(0);
        assertNull(read.getMedicine());
        assertNull(unitIdColumn());
    }

    @Test
    public void aMedicineIsSavedWithItsUnitAndWithoutADoseOfZero() {
        MedicinesForm form = new MedicinesForm();
        // Medicine and unit are both id 1 (Aspirin, mg); the dose stays at the default 0 and reads
        // back as 0.
        form.medicineId = 1;
        form.unitId = 1;
        medicinesPresenter(form).onFabClicked(NOW);
        idle();
        MedicineEntry read = (MedicineEntry) entries().get(0);
        assertEquals("Aspirin", read.getMedicine().getName());
        assertEquals("mg", read.getmUnit().getName());
        assertEquals(0, read.getDose(), 0);
    }
}
