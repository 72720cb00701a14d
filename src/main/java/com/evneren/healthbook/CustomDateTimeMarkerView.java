/*
 * Chart marker that labels the highlighted point from the object attached to it. A medicine entry
 * shows date, time and medicine name; a symptom entry shows degrees with a unit sign and then date
 * and time; a symptom marker entry shows date, time and symptom name. If reading the data as a
 * BaseEntry throws anything, the code tries again as a SymptomMarkerEntry, and if that also throws
 * the label stays empty. draw keeps the marker's horizontal position between 45 and 320.
 */
package com.evneren.healthbook;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import com.evneren.healthbook.data.model.BaseEntry;
import com.evneren.healthbook.data.model.EntryType;
import com.evneren.healthbook.data.model.MedicineEntry;
import com.evneren.healthbook.data.model.SymptomEntry;
import com.evneren.healthbook.data.model.SymptomMarkerEntry;
import com.evneren.healthbook.data.model.TemperatureUnit;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

public class CustomDateTimeMarkerView extends MarkerView {

    /**
     * Formats only the time part, with the 24- or 12-hour pattern the caller chose; the date part
     * always uses the localized short style.
     */
    private DateTimeFormatter mTimeFormatter;
    private final TextView tvContent;

    public CustomDateTimeMarkerView(Context context, int layoutResource, DateTimeFormatter timeFormatter) {
        super(context, layoutResource);
        this.tvContent = findViewById(R.id.tvContent);
        this.mTimeFormatter = timeFormatter;
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Stays empty when the point has no data, when both attempts throw, or when the entry type
        // is neither MEDICINE nor SYMPTOM.
        String xLabelText = "";

        if (e.getData() != null) {
            try {   // try to parse as a base entry (medicine or symptom)
                // The cast throws for data that is not a BaseEntry, and so does an unparseable
                // date-time; either way control moves to the SymptomMarkerEntry attempt in the
                // catch.
                BaseEntry baseEntry = ((BaseEntry) e.getData());
                LocalDateTime parsedDateTime = LocalDateTime.parse(baseEntry.getDateTime());

                DateTimeFormatter df = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
                String date = parsedDateTime.format(df);
                String time = parsedDateTime.format(mTimeFormatter);

                if (baseEntry.getType().equals(EntryType.MEDICINE)) {
                    xLabelText = date + " " + time + ", " + ((MedicineEntry) baseEntry).getMedicine().getName();
                } else if (baseEntry.getType().equals(EntryType.SYMPTOM)) {
                    String degrees = String.valueOf(((SymptomEntry) baseEntry).getDegrees());

                    if (((SymptomEntry) baseEntry).getTempUnit() == TemperatureUnit.FAHRENHEIT) {
                        degrees += " " + "\u2109";
                    } else {
                        degrees += " " + "\u2103";
                    }

                    // Degrees come first here, unlike the medicine label, so a result looks like
                    // "38.2 ℃, " followed by date and time.
                    xLabelText = degrees + ", " + date + " " + time;
                }
            } catch (Exception ex) {
                try {   // try to parse as symptom marker

                    SymptomMarkerEntry symptomMarkerEntry = ((SymptomMarkerEntry) e.getData());
                    LocalDateTime parsedDateTime = LocalDateTime.parse(symptomMarkerEntry.getDateTime());

                    DateTimeFormatter df = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
                    String date = parsedDateTime.format(df);
                    String time = parsedDateTime.format(mTimeFormatter);

                    xLabelText = date + " " + time + ", " + symptomMarkerEntry.getSymptom().getName();
                } catch (Exception symptomEx) {

                }
            }
        }

        // The text is set before the super call so that the marker's measure and layout there use
        // the new text.
        tvContent.setText(xLabelText);
        super.refreshContent(e, highlight);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        // Check marker position and update offsets.

        float widthOffset = posX + getOffset().getX();
        float heightOffset = posY + getOffset().getY();

        // Clamps the left edge to the 45 to 320 range: posX 10 with a zero offset draws at 45, and
        // posX 400 draws at 320; the vertical offset is not clamped.
        if (widthOffset < 45) {
            widthOffset = 45f;
        }

        if (widthOffset > 320) {
            widthOffset = 320f;
        }

        // Translates, draws the marker view, then translates back so that later chart drawing on
        // the same canvas is not shifted.
        canvas.translate(widthOffset, heightOffset);
        draw(canvas);
        canvas.translate(-widthOffset, -heightOffset);
    }
}
