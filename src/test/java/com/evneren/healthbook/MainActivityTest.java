/*
 * Checks what the first start of the main screen sets up and what a second start changes. The
 * first start shows the default user Me, the add button and a history holding only its empty-state
 * row, and fills the symptom, medicine and unit lists from the app's default string arrays. A
 * second start adds no user and raises the stored use count to 2.
 */
package com.evneren.healthbook;

import static com.evneren.healthbook.TestSupport.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evneren.healthbook.data.PersistentStorage;
import com.evneren.healthbook.data.RepositoryImpl;
import com.evneren.healthbook.data.model.MUnit;
import com.evneren.healthbook.data.model.Medicine;
import com.evneren.healthbook.data.model.Symptom;
import com.evneren.healthbook.data.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void firstStartSeedsDefaultsAndEveryStartCountsUse() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        MainActivity activity = first.get();

        assertEquals("Me", ((TextView) activity.findViewById(R.id.user_name_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        RecyclerView history = activity.findViewById(R.id.recent_history_rv);
        assertEquals(1, history.getAdapter().getItemCount());
        // Measured and laid out by hand so that its first row exists as a child view.
        history.measure(0, 0);
        history.layout(0, 0, 1000, 1000);
        assertEquals(View.VISIBLE, history.getChildAt(0).findViewById(R.id.no_entries_tv).getVisibility());

        RepositoryImpl repository = RepositoryImpl.getInstance(activity);
        List<Symptom> symptoms = await(done -> repository.getAllSymptoms(done::accept));
        List<Medicine> medicines = await(done -> repository.getAllMedicines(done::accept));
        List<MUnit> units = await(done -> repository.getAllMUnits(done::accept));
        // One stored item for each string in the matching default array.
        assertEquals(activity.getResources().getStringArray(R.array.default_symptoms).length, symptoms.size());
        assertEquals(activity.getResources().getStringArray(R.array.default_medicines).length, medicines.size());
        assertEquals(activity.getResources().getStringArray(R.array.default_units).length, units.size());
        // The first activity is taken down before the second start, as on a relaunch.
        first.pause().stop().destroy();

        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        // Still one user after two starts: the default user is not added again.
        List<User> users = await(done -> repository.getAllUsers(done::accept));
        assertEquals(1, users.size());
        assertEquals(2, PersistentStorage.getInstance(activity).getIntProperty("use_count"));
    }
}
