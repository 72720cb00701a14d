/*
 * Chart marker for charts whose y value is a time of day in seconds, as the presenter builds for
 * its medicine and temperature charts. It formats that time with the given formatter and, when the
 * point carries a BaseEntry, adds the medicine name or the temperature with its unit sign. draw
 * clamps the horizontal position the same way as CustomDateTimeMarkerView.
 */
package com.evneren.healthbook;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import com.evneren.healthbook.data.model.BaseEntry;
import com.evneren.healthbook.data.model.EntryType;
import com.evneren.healthbook.data.model.MedicineEntry;
import com.evneren.healthbook.data.model.SymptomEntry;
import com.evneren.healthbook.data.model.TemperatureUnit;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class CustomMarkerView extends MarkerView {

    private final TextView tvContent;
    private DateTimeFormatter mTimeFormatter;

    public CustomMarkerView(Context context, int layoutResource, DateTimeFormatter timeFormatter) {
        super(context, layoutResource);
        this.tvContent = findViewById(R.id.tvContent);
        this.mTimeFormatter = timeFormatter;
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The y value holds seconds since midnight, the value the presenter stores from
        // toSecondOfDay.
        float secondOfDay = e.getY();

        // LocalTime.ofSecondOfDay throws for 86400 and above, so any larger value is shown as
        // midnight: 86400 becomes 0 and prints as 00:00 or 12:00 AM.
        if (secondOfDay > 86399) { // last second of a day
            secondOfDay = 0;
        }

        // The cast to long drops any fraction of a second.
        String xLabelText = LocalTime.ofSecondOfDay((long) secondOfDay).format(mTimeFormatter);

        if (e.getData() != null) {
            // Any exception here, such as a failed cast or a medicine entry with no medicine,
            // leaves the label as the time alone.
            try {
                BaseEntry baseEntry = ((BaseEntry) e.getData());

                if (baseEntry.getType().equals(EntryType.MEDICINE)) {
                    xLabelText = xLabelText + ", " + ((MedicineEntry) baseEntry).getMedicine().getName();
                } else if (baseEntry.getType().equals(EntryType.SYMPTOM)) {
                    String degrees = String.valueOf(((SymptomEntry) baseEntry).getDegrees());

                    if (((SymptomEntry) baseEntry).getTempUnit() == TemperatureUnit.FAHRENHEIT) {
                        degrees += " " + "\u2109";
                    } else {
                        degrees += " " + "\u2103";
                    }

                    // For a symptom the label reads like "8:30 AM, 38.2 ℃".
                    xLabelText = xLabelText + ", " + degrees;
                }
            } catch (Exception ex) {

            }
        }


        tvContent.setText(xLabelText);
        super.refreshContent(e, highlight);
    }

    /**
     * Delegates unchanged; draw reads this offset for both axes.
     */
    @Override
    public MPPointF getOffset() {
        return super.getOffset();
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        // Check marker position and update offsets.

        float widthOffset = posX + getOffset().getX();
        float heightOffset = posY + getOffset().getY();

        // Same 45 to 320 clamp on the left edge as the date-time marker; the vertical position is
        // not clamped.
        if (widthOffset < 45) {
            widthOffset = 45f;
        }

        if (widthOffset > 320) {
            widthOffset = 320f;
        }

        canvas.translate(widthOffset, heightOffset);
        draw(canvas);
        canvas.translate(-widthOffset, -heightOffset);
    }
}
