/*
 * Prints the visible view tree of a freshly started main screen, one line per view indented two
 * spaces per level, with its class, resource name, text and, for charts, each data set's label and
 * entry count.
 */
package com.evneren.healthbook;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start, not a test: launches MainActivity under Robolectric, the app's host here, and prints
 * the views that the main screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Resets first so the printout shows the first-start state of a new database.
        TestSupport.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Ids above 0 exclude views without an id, and a top byte of 0x7f marks ids from the app's
        // own resources, whose names are then looked up.
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // A chart with no data yet prints with no sets.
        if (view instanceof Chart && ((Chart<?>) view).getData() != null) {
            for (DataSet set : ((Chart<?>) view).getData().getDataSets()) {
                line.append(" [").append(set.getLabel()).append(": ").append(set.getEntries().size()).append(']');
            }
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
