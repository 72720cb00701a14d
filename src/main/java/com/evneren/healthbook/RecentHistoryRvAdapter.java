/*
 * Lists recent symptom and medicine entries in a RecyclerView, with text filtering, date sorting
 * and an optional cap on the row count. The adapter keeps a full list and a shown list. The Filter
 * builds a new shown list from the full one on a worker thread and swaps it in on the UI thread.
 * sortByDate reorders the shown list in place, and replaceData resets both lists to a new one.
 * Each row reads its entry from the shown list; when that list is empty, a single row shows the
 * no-entries text instead. Row clicks report the entry id and type to the listener.
 */
package com.evneren.healthbook;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evneren.healthbook.data.model.BaseEntry;
import com.evneren.healthbook.data.model.EntryType;
import com.evneren.healthbook.data.model.Medicine;
import com.evneren.healthbook.data.model.MedicineEntry;
import com.evneren.healthbook.data.model.Symptom;
import com.evneren.healthbook.data.model.SymptomEntry;
import com.evneren.healthbook.data.model.TemperatureUnit;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;

public class RecentHistoryRvAdapter
        extends RecyclerView.Adapter<RecentHistoryRvAdapter.ViewHolder>
        implements Filterable {


    /**
     * Holds the views for both entry kinds and for the empty message, and onBindViewHolder shows
     * or hides each group. Because holders are recycled, every bind must set the visibility of
     * everything an earlier entry may have changed.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView noEntriesTv;
        public View entryLayout;
        public AppCompatImageView label;
        public TextView titleTv, dozeTv, timeTv, commentTv, temperatureTv, dateTv;
        public View doseLayout;
        public ChipGroup symptomsChipGroup;

        public ViewHolder(View itemView) {
            super(itemView);
            noEntriesTv = itemView.findViewById(R.id.no_entries_tv);
            entryLayout = itemView.findViewById(R.id.entry_layout);
            label = itemView.findViewById(R.id.label);
            titleTv = itemView.findViewById(R.id.entry_title_tv);
            temperatureTv = itemView.findViewById(R.id.temperature_tv);
            symptomsChipGroup = itemView.findViewById(R.id.symptoms_chips);
            commentTv = itemView.findViewById(R.id.comment_tv);
            doseLayout = itemView.findViewById(R.id.dose_layout);
            dozeTv = itemView.findViewById(R.id.dose_tv);
            dateTv = itemView.findViewById(R.id.entry_date_tv);
            timeTv = itemView.findViewById(R.id.entry_time_tv);
        }
    }

    /**
     * Receives the tapped entry's id and its type.
     */
    public interface RvItemListener {
        void onItemClick(int id, EntryType entryType);
    }

    private RvItemListener mRvItemListener;
    /**
     * Full list given by the owner; every filter pass starts from it.
     */
    private List<BaseEntry> baseEntryList;
    /**
     * List the rows are drawn from. It is the same object as baseEntryList until a non-empty
     * filter runs, so sorting it before then also reorders the full list.
     */
    private List<BaseEntry> baseEntryListFiltered;
    private Context mContext;
    private DateTimeFormatter dateFormatter, timeFormatter;

    /**
     * Upper bound on the row count; zero or less means no bound.
     */
    private int maxItems;

    public RecentHistoryRvAdapter(Context context, List<BaseEntry> baseEntryList, int maxItems, RvItemListener listener) {
        this.baseEntryList = baseEntryList;
        this.baseEntryListFiltered = baseEntryList;
        this.mRvItemListener = listener;
        this.mContext = context;
        this.dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        // Follows the device 12/24-hour setting, read once when the adapter is built.
        this.timeFormatter = AppUtils.getTimeFormatter(DateFormat.is24HourFormat(mContext));
        this.maxItems = maxItems;
    }

    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                List<BaseEntry> result;
                // An empty or whitespace-only query yields the full list object itself, not a
                // copy.
                if (charString.trim().isEmpty()) {
                    result = baseEntryList;
                } else {
                    List<BaseEntry> filteredList = new ArrayList<>();

                    // An entry matches when the trimmed, lower-cased query is a substring of one
                    // of its lower-cased searchable texts.
                    for (BaseEntry baseEntry : baseEntryList) {
                        boolean match = false;

                        switch (baseEntry.getType()) {
                            case SYMPTOM:
                                SymptomEntry symptomEntry = (SymptomEntry) baseEntry;
                                // A null symptom list is walked as empty, so such an entry can
                                // match only through its temperature or its comment.
                                for (Symptom symptom : symptomEntry.getSymptoms() != null ? symptomEntry.getSymptoms() : new ArrayList<Symptom>()) {
                                    if (symptom.getName().toLowerCase()
                                            .contains(charString.trim().toLowerCase())) {
                                        match = true;
                                        break;
                                    }
                                }
                                // With a temperature present, this check recomputes match. It
                                // stays true after a symptom hit, and otherwise becomes true when
                                // the degrees text or the localized word for temperature contains
                                // the query. For example, query "38" matches an entry whose
                                // degrees print as 38.5, while a query that is a fragment of that
                                // word matches every entry that has a temperature.
                                if (symptomEntry.getTemperature() != null) {
                                    if (match
                                            || String.valueOf(symptomEntry.getDegrees()).toLowerCase().contains(charString.trim().toLowerCase())
                                            || mContext.getString(R.string.temperature).toLowerCase().contains(charString.trim().toLowerCase())) {
                                        match = true;
                                    } else {
                                        match = false;
                                    }
                                }
                                break;
                            case MEDICINE:
                                // Matches on the medicine name or on the localized word for
                                // medicine, and the inner break leaves the switch early; an entry
                                // without a medicine can match only through its comment.
                                MedicineEntry medicineEntry = (MedicineEntry) baseEntry;
                                Medicine medicine = medicineEntry.getMedicine();
                                if (medicine != null) {
                                    if (medicine.getName().toLowerCase()
                                            .contains(charString.trim().toLowerCase())
                                            || mContext.getString(R.string.medicine).toLowerCase().contains(charString.trim().toLowerCase())) {
                                        match = true;
                                        break;
                                    }
                                }
                                break;
                        }
                        // A non-empty comment gives one more chance: match is set when the comment
                        // or the localized word for comment contains the query, and an earlier
                        // match is never cleared here.
                        if (baseEntry.getComment() != null && !baseEntry.getComment().isEmpty()) {
                            if (match
                                    || baseEntry.getComment().toLowerCase().contains(charString.trim().toLowerCase())
                                    || mContext.getString(R.string.comment).toLowerCase().contains(charString.trim().toLowerCase())) {
                                match = true;
                            }
                        }

                        if (match) {
                            filteredList.add(baseEntry);
                        }

                    }

                    result = filteredList;

                }

                FilterResults filterResults = new FilterResults();
                // This runs on a worker thread, so the list the rows read is replaced only in
                // publishResults, on the UI thread.
                filterResults.values = result;
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // values is null when filtering threw; the shown list then stays as it was.
                if (filterResults.values != null) {
                    // Unchecked cast; performFiltering always stores a List<BaseEntry> here.
                    baseEntryListFiltered = (List<BaseEntry>) filterResults.values;
                }
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Sorts in place by comparing the stored date-time strings lexically, the same strings
     * onBindViewHolder parses as ISO local date-times; DESC negates the comparison. Only the shown
     * list is sorted, so a later filter rebuilds it from the full list in that list's own order.
     */
    public void sortByDate(SortOrder sortOrder) {
        switch (sortOrder) {
            case ACS:
                baseEntryListFiltered.sort((o1, o2) ->
                        o1.getDateTime().compareTo(o2.getDateTime()));
                break;
            case DESC:
                baseEntryListFiltered.sort((o1, o2) ->
                        -o1.getDateTime().compareTo(o2.getDateTime()));
                break;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View recentHistoryRvItemView = layoutInflater.inflate(R.layout.recent_history_rv_item,
                viewGroup, false);

        return new ViewHolder(recentHistoryRvItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // With an empty shown list, getItemCount reports one row, and this branch turns that row
        // into the no-entries message.
        if (baseEntryListFiltered.size() == 0) {
            viewHolder.noEntriesTv.setVisibility(View.VISIBLE);
            viewHolder.entryLayout.setVisibility(View.GONE);
        } else {
            viewHolder.noEntriesTv.setVisibility(View.GONE);
            viewHolder.entryLayout.setVisibility(View.VISIBLE);
            // Chips left from a recycled row are cleared before this entry adds its own.
            viewHolder.symptomsChipGroup.removeAllViews();

            BaseEntry baseEntry = baseEntryListFiltered.get(position);

            // Throws DateTimeParseException if the stored string is not an ISO local date-time.
            LocalDateTime dateTime = LocalDateTime.parse(baseEntry.getDateTime());
            // Today and yesterday are checked against the current date at bind time; older entries
            // use the short localized date format.
            if (dateTime.toLocalDate().equals(LocalDate.now())) {
                viewHolder.dateTv.setText(mContext.getString(R.string.today));
            } else if (dateTime.toLocalDate().equals(LocalDate.now().minusDays(1))) {
                viewHolder.dateTv.setText(mContext.getString(R.string.yesterday));
            } else {
                viewHolder.dateTv.setText(dateTime.toLocalDate().format(dateFormatter));
            }
            viewHolder.timeTv.setText(dateTime.toLocalTime().format(timeFormatter));

            if (baseEntry.getComment() != null && !baseEntry.getComment().isEmpty()) {
                viewHolder.commentTv.setVisibility(View.VISIBLE);
                viewHolder.commentTv.setText(baseEntry.getComment());
            } else {
                viewHolder.commentTv.setVisibility(View.GONE);
            }

            EntryType entryType = baseEntry.getType();
            switch (entryType) {
                case SYMPTOM:
                    viewHolder.titleTv.setVisibility(View.GONE);
                    viewHolder.doseLayout.setVisibility(View.GONE);
                    viewHolder.label
                            .setImageResource(R.drawable.ic_sneeze_color_40dp);

                    SymptomEntry symptomEntry = (SymptomEntry) baseEntry;
                    List<Symptom> symptomList = symptomEntry.getSymptoms();

                    if (symptomList == null || symptomList.isEmpty()) {
                        viewHolder.symptomsChipGroup.setVisibility(View.GONE);
                    } else {
                        viewHolder.symptomsChipGroup.setVisibility(View.VISIBLE);
                        for (Symptom symptom : symptomList) {
                            // Each symptom becomes a checked but disabled chip, so it shows as
                            // selected and cannot be toggled; the chip id is the symptom id.
                            Chip chip = (Chip) LayoutInflater
                                    .from(mContext)
                                    .inflate(R.layout.custom_choice_chip,
                                            viewHolder.symptomsChipGroup,
                                            false);
                            chip.setText(symptom.getName());
                            chip.setId(symptom.getId());
                            chip.setCheckedIcon(ContextCompat.getDrawable(
                                    viewHolder.symptomsChipGroup.getContext(),
                                    R.drawable.ic_done_secondary_24dp));
                            chip.setChecked(true);
                            chip.setEnabled(false);
                            viewHolder.symptomsChipGroup.addView(chip);
                        }
                    }

                    if (symptomEntry.getTemperature() != null) {
                        viewHolder.temperatureTv.setVisibility(View.VISIBLE);
                        // Only FAHRENHEIT gets the Fahrenheit sign; any other unit, null included,
                        // shows Celsius.
                        String temp = String.valueOf(symptomEntry.getDegrees());
                        if (symptomEntry.getTempUnit() == TemperatureUnit.FAHRENHEIT) {
                            temp += " ℉";
                        } else {
                            temp += " ℃";
                        }
                        viewHolder.temperatureTv.setText(temp);
                    } else {
                        viewHolder.temperatureTv.setVisibility(View.GONE);
                    }

                    // The listener is checked at click time, so with a null listener the row does
                    // nothing.
                    viewHolder.entryLayout.setOnClickListener(v -> {
                        if (mRvItemListener != null) {
                            mRvItemListener.onItemClick(symptomEntry.getId(),
                                    symptomEntry.getType());
                        }
                    });
                    break;
                case MEDICINE:
                    viewHolder.temperatureTv.setVisibility(View.GONE);
                    viewHolder.symptomsChipGroup.setVisibility(View.GONE);
                    viewHolder.label
                            .setImageResource(R.drawable.ic_drug);

                    MedicineEntry medicineEntry = (MedicineEntry) baseEntry;
                    // Without a medicine, the title and dose rows are hidden, while the comment,
                    // date and time still show.
                    if (medicineEntry.getMedicine() != null) {
                        viewHolder.titleTv.setVisibility(View.VISIBLE);
                        // a recycled holder may have the dose row hidden
                        viewHolder.doseLayout.setVisibility(View.VISIBLE);
                        viewHolder.titleTv.setText(medicineEntry.getMedicine().getName());
                        // A dose of zero shows "--"; otherwise the dose is followed by a space and
                        // the unit name when a unit is set.
                        if (medicineEntry.getDose() != 0) {
                            String dose = String.valueOf(medicineEntry.getDose());
                            if (medicineEntry.getmUnit() != null) {
                                dose += " " + medicineEntry.getmUnit().getName();
                            }
                            viewHolder.dozeTv.setText(dose);
                        } else {
                            viewHolder.dozeTv.setText("--");
                        }
                    } else {
                        viewHolder.titleTv.setVisibility(View.GONE);
                        viewHolder.doseLayout.setVisibility(View.GONE);
                    }
                    viewHolder.entryLayout.setOnClickListener((v) -> {
                        if (mRvItemListener != null) {
                            mRvItemListener.onItemClick(medicineEntry.getId(),
                                    medicineEntry.getType());
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Caps the count at maxItems when that value is positive. With maxItems 5, eight entries
        // give 5 and three entries give 3; with maxItems 0, eight entries give 8. An empty list
        // still counts as 1 for the no-entries row.
        if (baseEntryListFiltered.size() > 0) {
            if (maxItems > 0 && baseEntryListFiltered.size() >= maxItems) {
                return maxItems;
            }
            return baseEntryListFiltered.size();
        } else {
            return 1;
        }
    }

    /**
     * Replaces both lists with the given one and redraws; filter text entered earlier is not
     * applied again.
     */
    public void replaceData(List<BaseEntry> entries) {
        setBaseEntryList(entries);
        notifyDataSetChanged();
    }

    /**
     * Both fields point at the same list object, as they do after the constructor.
     */
    private void setBaseEntryList(List<BaseEntry> entries) {
        this.baseEntryList = entries;
        this.baseEntryListFiltered = entries;
    }
}
