/*
 * Exercises the screen that edits the symptom, medicine and unit lists, opened from MainActivity's
 * menu, by clicking its add button, row buttons and name dialog as a user would. Each change goes
 * through the latest AlertDialog followed by an idle step, and the rows are read again afterwards.
 * The tests cover adding, renaming with a blank-name check, deleting down to the empty hint, and a
 * name dialog left open while the screen is recreated.
 */
package com.evneren.healthbook.customparameters;

import static com.evneren.healthbook.TestSupport.idle;
import static com.evneren.healthbook.TestSupport.rows;
import static com.evneren.healthbook.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evneren.healthbook.MainActivity;
import com.evneren.healthbook.R;
import com.evneren.healthbook.TestSupport;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ParametersActivityTest {

    /**
     * Started afresh for each test. Its menu clicks produce the intents that open
     * ParametersActivity, and its resources supply the expected defaults and texts.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        main = TestSupport.startMain().get();
    }

    /**
     * Types the name into the open name dialog and presses save.
     */
    private static AlertDialog enterName(String name) {
        // Idling first lets the dialog opened by the preceding click appear, so getLatestDialog
        // finds it.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_parameter_et)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Returned so a caller can check whether the dialog stayed open after a rejected name.
        return dialog;
    }

    @Test
    public void eachListIsEditedFromTheMenu() {
        // Each row pairs a menu item with that type's default list and the hint shown when the
        // list is empty.
        int[][] modes = {
                {R.id.action_symptoms, R.array.default_symptoms, R.string.press_plus_to_add_new_symptom},
                {R.id.action_medicines, R.array.default_medicines, R.string.press_plus_to_add_new_medicine},
                {R.id.action_units, R.array.default_units, R.string.press_plus_to_add_new_unit}};
        for (int[] mode : modes) {
            shadowOf(main).clickMenuItem(mode[0]);
            ParametersActivity activity = Robolectric.buildActivity(ParametersActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            RecyclerView list = activity.findViewById(R.id.parameters_rv);
            // The list starts with exactly the default names, so the added row lands at index
            // defaults.
            int defaults = main.getResources().getStringArray(mode[1]).length;
            assertEquals(defaults, rows(list).size());

            activity.findViewById(R.id.parameters_fab).performClick();
            enterName("Added");
            List<View> rows = rows(list);
            assertEquals(defaults + 1, rows.size());
            assertEquals("Added", text(rows.get(defaults).findViewById(R.id.position_tv)));

            rows.get(defaults).findViewById(R.id.edit_position_button).performClick();
            // A blank name is refused: the dialog stays open with the required-field error, and
            // the next enterName types into that same dialog.
            AlertDialog dialog = enterName(" ");
            assertTrue(dialog.isShowing());
            assertEquals(main.getString(R.string.required_field),
                    ((TextInputLayout) dialog.findViewById(R.id.edit_parameter_text_input)).getError().toString());
            enterName("Renamed");
            assertEquals("Renamed", text(rows(list).get(defaults).findViewById(R.id.position_tv)));

            // Deletes from the last row down to index 0, so each index still names an existing
            // row. With defaults + 1 rows, every row is removed.
            for (int i = defaults; i >= 0; i--) {
                rows(list).get(i).findViewById(R.id.delete_position_button).performClick();
                idle();
            }
            rows = rows(list);
            // With every item gone, one row remains, showing the hint and no delete button.
            assertEquals(1, rows.size());
            assertEquals(main.getString(mode[2]), text(rows.get(0).findViewById(R.id.position_tv)));
            assertEquals(View.GONE, rows.get(0).findViewById(R.id.delete_position_button).getVisibility());
        }
    }

    @Test
    public void aNameDialogOpenWhenTheScreenIsRecreatedClosesAndANewOneSaves() {
        shadowOf(main).clickMenuItem(R.id.action_symptoms);
        ActivityController<ParametersActivity> controller = Robolectric.buildActivity(ParametersActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        controller.get().findViewById(R.id.parameters_fab).performClick();
        idle();
        // Recreating the screen while the dialog is open must not bring the dialog back, which is
        // checked by its fragment tag.
        ParametersActivity activity = controller.recreate().get();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("EditParameterDialogFragment"));

        RecyclerView list = activity.findViewById(R.id.parameters_rv);
        // The recreated screen still adds a row when a newly opened dialog saves.
        int before = rows(list).size();
        activity.findViewById(R.id.parameters_fab).performClick();
        enterName("Added");
        assertEquals(before + 1, rows(list).size());
    }
}
