/*
 * Drives the main screen's options menu end to end: CSV export, search and sort of the history,
 * adding, switching, renaming and deleting users, and the about and purchase dialogs. Each test
 * starts from TestSupport.reset and a started main screen, writes entries through the repository,
 * then clicks menu items and reads the resulting views, dialogs, toasts, files and stored
 * settings. Repository results reach the main looper, so idle() or waitFor runs after each action
 * before anything is read.
 */
package com.evneren.healthbook;

import static com.evneren.healthbook.TestSupport.await;
import static com.evneren.healthbook.TestSupport.historyRows;
import static com.evneren.healthbook.TestSupport.idle;
import static com.evneren.healthbook.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.evneren.healthbook.billing.BillingManager;
import com.evneren.healthbook.data.PersistentStorage;
import com.evneren.healthbook.data.Repository;
import com.evneren.healthbook.data.RepositoryImpl;
import com.evneren.healthbook.data.model.Medicine;
import com.evneren.healthbook.data.model.MedicineEntry;
import com.evneren.healthbook.data.model.Symptom;
import com.evneren.healthbook.data.model.SymptomEntry;
import com.evneren.healthbook.data.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/**
 * A fixed screen size and density give every run the same layout of the history rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MainActivityMenuTest {

    private MainActivity main;
    private Repository repository;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The repository is taken after the start, so it is the instance the activity works with,
        // since reset cleared the previous one.
        main = TestSupport.startMain().get();
        repository = RepositoryImpl.getInstance(main);
    }

    /**
     * Two entries of the first user, a symptom entry yesterday and a medicine entry today, then a
     * new start of the main screen that shows them.
     */
    private void seedEntries() {
        SymptomEntry cough = new SymptomEntry(LocalDate.now().minusDays(1).atTime(8, 0).toString());
        cough.setUserId(1);
        cough.setSymptoms(Arrays.asList(new Symptom(1, "Cough")));
        // The comma and quotes in the comment make the export test check CSV quoting.
        cough.setComment("dry, \"hard\"");
        repository.saveSymptomEntry(cough, TestSupport.IGNORE_SAVE);
        MedicineEntry pill = new MedicineEntry(LocalDate.now().atTime(9, 0).toString());
        pill.setUserId(1);
        pill.setMedicine(new Medicine(3, "Aspirin"));
        pill.setDoze(1);
        repository.saveMedicineEntry(pill, TestSupport.IGNORE_SAVE);
        // The saves finish on the main looper, so it is run before the restart reads them.
        idle();
        main = TestSupport.startMain().get();
    }

    /**
     * Returns the latest dialog shown; for items that open none, callers ignore the return value.
     */
    private AlertDialog clickMenuItem(int id) {
        shadowOf(main).clickMenuItem(id);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Types into the name field of the latest dialog and confirms it; the add and rename dialogs
     * both use this field.
     */
    private void enterName(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_parameter_et)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String userName() {
        return text(main.findViewById(R.id.user_name_tv));
    }

    @Test
    public void exportWritesTheCurrentUsersEntries() throws Exception {
        seedEntries();
        // Saved for user 2 after the screen started; it must not appear in the file, which holds
        // only the current user's entries.
        MedicineEntry otherUsers = new MedicineEntry(LocalDate.now().atTime(10, 0).toString());
        otherUsers.setUserId(2);
        repository.saveMedicineEntry(otherUsers, TestSupport.IGNORE_SAVE);

        clickMenuItem(R.id.action_export_csv);
        // The file is named after the current user, here the default Me, in the app's external
        // files directory.
        File file = new File(main.getExternalFilesDir(null), "Me.csv");
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // Header first, then newest first: today's 09:00 medicine before yesterday's symptom;
        // every field is quoted, empty ones as "", dose 1 is written 1.0, and the quotes inside
        // the comment are doubled.
        assertEquals(Arrays.asList(
                "date,time,type,medicine,dose,unit,temperature,temperature unit,symptoms,comment",
                "\"" + LocalDate.now() + "\",\"09:00\",\"MEDICINE\",\"Aspirin\",\"1.0\",\"\",\"\",\"\",\"\",\"\"",
                "\"" + LocalDate.now().minusDays(1) + "\",\"08:00\",\"SYMPTOM\",\"\",\"\",\"\",\"\",\"\",\"Cough\",\"dry, \"\"hard\"\"\""),
                lines);
        // The toast tells the user where the file was written.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(file.getAbsolutePath()));
    }

    @Test
    public void searchFiltersAndSortReversesTheHistory() throws Exception {
        seedEntries();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The search box is the action view of the toolbar's search item.
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The lower-case query still matches "Cough"; the filter publishes through the looper, so
        // waitFor polls until one row is left.
        searchView.setQuery("cough", false);
        TestSupport.waitFor(() -> historyRows(main).size() == 1);
        // Visible symptom chips mark the remaining row as the symptom entry.
        assertEquals(View.VISIBLE, historyRows(main).get(0).findViewById(R.id.symptoms_chips).getVisibility());
        // A blank query shows every entry again.
        searchView.setQuery(" ", false);
        TestSupport.waitFor(() -> historyRows(main).size() == 2);

        // Unsorted, the newest entry, today's Aspirin, comes first.
        assertEquals("Aspirin", text(historyRows(main).get(0).findViewById(R.id.entry_title_tv)));
        // Each sort click reverses the order: the first puts yesterday's symptom entry on top, the
        // second brings Aspirin back.
        clickMenuItem(R.id.action_sort);
        assertEquals(View.VISIBLE, historyRows(main).get(0).findViewById(R.id.symptoms_chips).getVisibility());
        clickMenuItem(R.id.action_sort);
        assertEquals("Aspirin", text(historyRows(main).get(0).findViewById(R.id.entry_title_tv)));
    }

    @Test
    public void usersAreAddedSwitchedRenamedAndDeleted() {
        seedEntries();
        clickMenuItem(R.id.action_add_user);
        enterName("Anna");
        List<User> users = await(done -> repository.getAllUsers(done::accept));
        // Adding a user does not switch to it: two users, and Me is still shown.
        assertEquals(2, users.size());
        assertEquals("Me", userName());

        // Position 1 in the users dialog is the second user; choosing it shows Anna, whose history
        // has only its empty-state row, and stores index 1 under current_user_index.
        clickMenuItem(R.id.action_users).getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("Anna", userName());
        assertEquals(View.VISIBLE, historyRows(main).get(0).findViewById(R.id.no_entries_tv).getVisibility());
        assertEquals(1, PersistentStorage.getInstance(main).getIntProperty("current_user_index"));

        clickMenuItem(R.id.action_rename_user);
        enterName("Anna B");
        assertEquals("Anna B", userName());

        // Deleting takes no confirmation click here; the current user Anna goes, the screen falls
        // back to index 0, Me and its two entries, and one user is left.
        clickMenuItem(R.id.action_delete_user);
        assertEquals("Me", userName());
        assertEquals(2, historyRows(main).size());
        assertEquals(0, PersistentStorage.getInstance(main).getIntProperty("current_user_index"));
        users = await(done -> repository.getAllUsers(done::accept));
        assertEquals(1, users.size());
    }

    @Test
    public void aboutShowsTheFreeVersionAndOffersPro() {
        // The about dialog shows the app version and the free-version label while isPro is false.
        AlertDialog about = clickMenuItem(R.id.action_about);
        assertTrue(text(about.findViewById(R.id.app_version_tv)).contains("1.04"));
        assertEquals(main.getString(R.string.free_version), text(about.findViewById(R.id.free_paid_version_tv)));

        // Its positive button leads on to the purchase dialog.
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.main_buy_view) != null);
    }

    @Test
    public void proVersionOffersTheProductAndRestoresAPurchase() {
        // The offer's title and price are the ones BillingClient reports for the product.
        main.onRemoveAdsClick();
        idle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, offer.findViewById(R.id.main_buy_view).getVisibility());
        assertEquals("premium version", text(offer.findViewById(R.id.buy_title_tv)));
        assertEquals("1.00", text(offer.findViewById(R.id.price_tv)));
        // Buying without a recorded purchase leaves the app free.
        offer.findViewById(R.id.buy_button).performClick();
        idle();
        assertEquals(false, MainActivity.isPro);

        // With a purchase of SKU_PREMIUM recorded, opening the dialog again finds it, shows the
        // restored view and sets is_pro in settings as well as the static flag.
        BillingClient.recordPurchase(BillingManager.SKU_PREMIUM);
        main.onRemoveAdsClick();
        idle();
        AlertDialog restored = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, restored.findViewById(R.id.purchase_restored_layout).getVisibility());
        assertTrue(PersistentStorage.getInstance(main).getBooleanProperty("is_pro"));
        assertTrue(MainActivity.isPro);
    }

    @Test
    public void billingFailureEndsOnTheErrorView() {
        // With billing unavailable the dialog ends on its error view, and the wait view is hidden
        // so no spinner is left.
        BillingClient.setResponseCode(BillingClient.BillingResponse.BILLING_UNAVAILABLE);
        main.onRemoveAdsClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.screen_wait).getVisibility());
    }
}
