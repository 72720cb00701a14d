package com.evneren.healthbook;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.evneren.healthbook.data.DatabaseHelper;
import com.evneren.healthbook.data.PersistentStorage;
import com.evneren.healthbook.data.Repository;
import com.evneren.healthbook.data.RepositoryImpl;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Each test starts on a new database and new settings; AsyncTasks run their background part on
 * the calling thread and their result on the main looper, which idle() runs.
 */
public final class TestSupport {

    public static final Repository.SaveBaseEntryCallback IGNORE_SAVE = new Repository.SaveBaseEntryCallback() {
        @Override
        public void onSaveFail() {
        }

        @Override
        public void onBaseEntrySaved() {
        }
    };

    private TestSupport() {
    }

    public static void reset() throws Exception {
        clear(RepositoryImpl.class, "INSTANCE");
        clear(DatabaseHelper.class, "INSTANCE");
        clear(PersistentStorage.class, "mInstance");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BillingClient.reset();
        MainActivity.isPro = false;
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // The previous test's database is closed, not left for the garbage collector to report.
        if (field.get(null) instanceof AutoCloseable) {
            ((AutoCloseable) field.get(null)).close();
        }
        field.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The value that a repository call hands to its callback.
     */
    public static <T> T await(Consumer<Consumer<T>> request) {
        AtomicReference<T> result = new AtomicReference<>();
        request.accept(result::set);
        idle();
        return result.get();
    }

    public static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * The rows that a list shows, laid out.
     */
    public static List<View> rows(RecyclerView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    public static List<View> historyRows(MainActivity activity) {
        return rows(activity.findViewById(R.id.recent_history_rv));
    }

    /**
     * Runs the main looper until the condition holds, for work that other threads hand to it.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met");
        }
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
