/*
 * Runs the add/edit entry screen together with the main screen: each test opens the entry screen
 * from the add button or a history row, works its tabs, pickers, chips and fields, saves or
 * deletes, then hands the result back so the main screen's history and charts can be checked. The
 * entry screen is built from the intent the main screen started, because Robolectric records
 * started activities instead of launching them. Entries to edit are saved through the repository
 * and the main screen is started again to show them. Also covered: the empty-form error, the
 * temperature unit dialog, the list-editing buttons and a chart point's marker.
 */
package com.evneren.healthbook.addeditentryinit;

import static com.evneren.healthbook.TestSupport.await;
import static com.evneren.healthbook.TestSupport.historyRows;
import static com.evneren.healthbook.TestSupport.idle;
import static com.evneren.healthbook.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.evneren.healthbook.MainActivity;
import com.evneren.healthbook.R;
import com.evneren.healthbook.TestSupport;
import com.evneren.healthbook.data.PersistentStorage;
import com.evneren.healthbook.data.Repository;
import com.evneren.healthbook.data.RepositoryImpl;
import com.evneren.healthbook.customparameters.ParametersActivity;
import com.evneren.healthbook.data.model.BaseEntry;
import com.evneren.healthbook.data.model.MUnit;
import com.evneren.healthbook.data.model.Symptom;
import com.evneren.healthbook.data.model.SymptomEntry;
import com.evneren.healthbook.data.model.TemperatureUnit;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AddEditEntryActivityTest {

    private MainActivity main;
    private Repository repository;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Starting the main screen first seeds the default user and the lists the chips are built
        // from.
        main = TestSupport.startMain().get();
        repository = RepositoryImpl.getInstance(main);
    }

    private AddEditEntryActivity open(Intent intent) {
        // setup() runs the activity up to resumed; idle() then lets the repository's lists reach
        // the chips.
        AddEditEntryActivity activity = Robolectric.buildActivity(AddEditEntryActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private AddEditEntryActivity openNewEntry() {
        main.findViewById(R.id.fab).performClick();
        // peek leaves the intent queued, so finish() can take it later to deliver the result.
        return open(shadowOf(main).peekNextStartedActivityForResult().intent);
    }

    private AddEditEntryActivity openRow(int position) {
        // Clicking a row's entry layout opens that entry for editing.
        historyRows(main).get(position).findViewById(R.id.entry_layout).performClick();
        return open(shadowOf(main).peekNextStartedActivityForResult().intent);
    }

    /**
     * Hands the finished entry screen's result back to the main screen.
     */
    private void finish(AddEditEntryActivity activity) {
        idle();
        // Saving or deleting must finish the entry screen with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result goes to the main screen against the intent it started; the checks that follow
        // show its history updated after it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
    }

    private static Chip chip(View root, int groupId, int index) {
        return (Chip) ((ChipGroup) root.findViewById(groupId)).getChildAt(index);
    }

    private List<BaseEntry> entries() {
        // Entries of user 1, the default user.
        return await(done -> repository.getAllEntries(1, done::accept));
    }

    private void saveSymptomEntry(String comment) {
        // withNano(0) keeps fractions of a second out of the stored date-time string.
        SymptomEntry entry = new SymptomEntry(LocalDateTime.now().withNano(0).toString());
        entry.setUserId(1);
        entry.setTemperature(37.5, TemperatureUnit.CELSIUS);
        entry.setSymptoms(Arrays.asList(new Symptom(1, "Cough")));
        entry.setComment(comment);
        repository.saveSymptomEntry(entry, TestSupport.IGNORE_SAVE);
        main = TestSupport.startMain().get();
    }

    @Test
    public void addSymptomEntry() {
        AddEditEntryActivity activity = openNewEntry();
        ((SwitchCompat) activity.findViewById(R.id.temperature_switch)).setChecked(true);
        ((NumberPicker) activity.findViewById(R.id.integer_degrees_picker)).setValue(38);
        ((NumberPicker) activity.findViewById(R.id.fractional_degrees_picker)).setValue(2);
        // With the switch on, the pickers' 38 and 2 make 38.2 ℃; clicking the first two chips
        // checks two symptoms.
        View page = activity.findViewById(R.id.layout_symptoms);
        chip(page, R.id.symptoms_chip_group, 0).performClick();
        chip(page, R.id.symptoms_chip_group, 1).performClick();
        ((TextView) activity.findViewById(R.id.symptoms_comment_et)).setText("after a walk");
        activity.findViewById(R.id.save_fab).performClick();
        finish(activity);

        View row = historyRows(main).get(0);
        ChipGroup chips = row.findViewById(R.id.symptoms_chips);
        assertEquals(2, chips.getChildCount());
        assertEquals("Cough", ((Chip) chips.getChildAt(0)).getText().toString());
        // The row shows the degrees with one decimal and the unit sign.
        assertEquals("38.2 ℃", text(row.findViewById(R.id.temperature_tv)));
        assertEquals("after a walk", text(row.findViewById(R.id.comment_tv)));
        BarChart maxTemperature = main.findViewById(R.id.max_temperature_chart);
        // The day's only reading is its maximum, so the bar holds 38.2.
        assertEquals(38.2, maxTemperature.getData().getDataSets().get(0).getEntries().get(0).getY(), 1e-4);
        ScatterChart temperatures = main.findViewById(R.id.temperature_chart);
        // 38.2 ℃ is above 37.5, so the chart's only series is HIGH.
        assertEquals("HIGH", temperatures.getData().getDataSets().get(0).getLabel());
    }

    @Test
    public void addMedicineEntry() {
        AddEditEntryActivity activity = openNewEntry();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab 1 is the medicines page.
        View page = activity.findViewById(R.id.layout_medicines);
        chip(page, R.id.medicines_chip_group, 0).performClick();
        // Choosing a medicine reveals the dose field.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dose_layout).getVisibility());
        ((TextView) activity.findViewById(R.id.dose_input_et)).setText("2.5");
        chip(page, R.id.units_chip_group, 0).performClick();
        // The first unit chip is mg, and choosing it fills the unit label.
        assertEquals("mg", text(activity.findViewById(R.id.units_tv)));
        ((TextView) activity.findViewById(R.id.medicines_comment_et)).setText("with water");
        activity.findViewById(R.id.save_fab).performClick();
        finish(activity);

        View row = historyRows(main).get(0);
        assertEquals("Paracetamol", text(row.findViewById(R.id.entry_title_tv)));
        // Dose and unit are joined with a space.
        assertEquals("2.5 mg", text(row.findViewById(R.id.dose_tv)));
        assertEquals("with water", text(row.findViewById(R.id.comment_tv)));
        ScatterChart medicines = main.findViewById(R.id.medicines_chart);
        // The medicines chart names each series after its medicine.
        assertEquals("Paracetamol", medicines.getData().getDataSets().get(0).getLabel());
    }

    /**
     * Depth-first search of the view tree for the snackbar's text view; null when none is shown.
     */
    private static View findSnackbarText(View view) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findSnackbarText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Asserts that the empty-form snackbar shows, then takes it away.
     */
    private static void assertEmptyFormError(Activity activity) {
        idle();
        TextView snackbarText = (TextView) findSnackbarText(activity.getWindow().getDecorView());
        assertNotNull(snackbarText);
        assertEquals(activity.getString(R.string.error_empty_form_str), snackbarText.getText().toString());
        // The text sits two levels below the snackbar view; removing the snackbar keeps a later
        // check from finding this one again.
        View snackbar = (View) snackbarText.getParent().getParent();
        ((ViewGroup) snackbar.getParent()).removeView(snackbar);
    }

    @Test
    public void savingAnEmptyFormShowsTheErrorAndSavesNothing() {
        AddEditEntryActivity activity = openNewEntry();
        activity.findViewById(R.id.save_fab).performClick();
        // An empty symptoms page is refused.
        assertEmptyFormError(activity);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        activity.findViewById(R.id.save_fab).performClick();
        // An empty medicines page is refused as well.
        assertEmptyFormError(activity);

        // The screen stays open and nothing was saved.
        assertFalse(activity.isFinishing());
        assertTrue(entries().isEmpty());
    }

    @Test
    public void editEntry() {
        saveSymptomEntry("morning");
        AddEditEntryActivity activity = openRow(0);
        // When editing, the tabs are hidden, so the entry stays on its own page.
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.temperature_switch)).isChecked());
        // 37.5 ℃ is split into 37 on the whole-degree picker and 5 on the tenths picker.
        assertEquals(37, ((NumberPicker) activity.findViewById(R.id.integer_degrees_picker)).getValue());
        assertEquals(5, ((NumberPicker) activity.findViewById(R.id.fractional_degrees_picker)).getValue());
        assertTrue(chip(activity.findViewById(R.id.layout_symptoms), R.id.symptoms_chip_group, 0).isChecked());
        assertEquals("morning", text(activity.findViewById(R.id.symptoms_comment_et)));
        assertFalse(text(activity.findViewById(R.id.date_tv)).isEmpty());

        ((TextView) activity.findViewById(R.id.symptoms_comment_et)).setText("evening");
        activity.findViewById(R.id.save_fab).performClick();
        finish(activity);

        List<View> rows = historyRows(main);
        // Still one row: the edit replaced the entry instead of adding another.
        assertEquals(1, rows.size());
        assertEquals("evening", text(rows.get(0).findViewById(R.id.comment_tv)));
    }

    @Test
    public void deleteEntryFromItsEditScreen() {
        saveSymptomEntry("to delete");
        AddEditEntryActivity activity = openRow(0);
        // Deleting finishes the screen with RESULT_OK, as saving does.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        finish(activity);

        assertTrue(entries().isEmpty());
        // With no entries left, the history shows only its empty-state row.
        assertEquals(View.VISIBLE, historyRows(main).get(0).findViewById(R.id.no_entries_tv).getVisibility());
    }

    @Test
    public void unitButtonConvertsThePickersAndStoresTheUnit() {
        AddEditEntryActivity activity = openNewEntry();
        activity.findViewById(R.id.temp_type_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the unit dialog is Fahrenheit.
        dialog.getListView().setItemChecked(1, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The pickers now read 98 and 6, that is 98.6 ℉, the Fahrenheit value of 37.0 ℃.
        assertEquals(98, ((NumberPicker) activity.findViewById(R.id.integer_degrees_picker)).getValue());
        assertEquals(6, ((NumberPicker) activity.findViewById(R.id.fractional_degrees_picker)).getValue());
        // The chosen unit is kept in settings under is_fahrenheit.
        assertTrue(PersistentStorage.getInstance(activity).getBooleanProperty("is_fahrenheit"));
    }

    @Test
    public void editButtonsOpenTheListsAndTheChipsFollowThem() {
        AddEditEntryActivity activity = openNewEntry();
        int[][] pages = {{R.id.edit_symptoms_button, ParametersActivity.MODE_SYMPTOMS, R.id.symptoms_chip_group},
                {R.id.edit_units_button, ParametersActivity.MODE_UNITS, R.id.units_chip_group}};
        // Items named Fever are added behind the entry screen's back; the chips must show them
        // once the list screen returns, even with RESULT_CANCELED.
        repository.createSymptom(new Symptom("Fever"), TestSupport.IGNORE_SAVE);
        repository.createMUnit(new MUnit("Fever"), TestSupport.IGNORE_SAVE);
        for (int[] page : pages) {
            activity.findViewById(page[0]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Each edit button starts the list screen with its mode in EXTRA_ARG_ID.
            assertEquals(page[1], intent.getIntExtra(ParametersActivity.EXTRA_ARG_ID, -1));
            shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
            idle();
            ChipGroup chips = activity.findViewById(page[2]);
            // The new item appears as the last chip of its group.
            assertEquals("Fever", ((Chip) chips.getChildAt(chips.getChildCount() - 1)).getText().toString());
        }
    }

    @Test
    public void tappingATemperaturePointShowsItsMarker() {
        // One entry at the current time with 37.5 ℃, so the chart holds a single point.
        saveSymptomEntry(null);
        ScatterChart chart = main.findViewById(R.id.temperature_chart);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same place and time make one tap on the chart.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));

        // The marker is a view whose tvContent shows the tapped point's label.
        String label = ((TextView) ((View) chart.getMarker()).findViewById(R.id.tvContent)).getText().toString();
        BaseEntry entry = entries().get(0);
        // The expected time uses the app's own formatter for the device's 12- or 24-hour setting,
        // so the check holds under either.
        String time = LocalDateTime.parse(entry.getDateTime()).toLocalTime()
                .format(com.evneren.healthbook.AppUtils.getTimeFormatter(android.text.format.DateFormat.is24HourFormat(main)));
        assertEquals(time + ", 37.5 ℃", label);
    }
}
