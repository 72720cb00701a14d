/*
 * Builds the statistics screen's chart data from a user's stored health entries for a chosen
 * period. setFiltering fixes the date window, and subscribe asks the repository for all entries.
 * The callback narrows them to that window, then passes the same filtered list to three builders:
 * a temperature series, one series per symptom and one per medicine, each handed to the view. Each
 * builder sorts by the raw date-time string and skips entries whose string fails to parse.
 * unsubscribe clears the view, repository and window.
 */
package com.evneren.healthbook.statistics;

import com.evneren.healthbook.AppUtils;
import com.evneren.healthbook.data.Repository;
import com.evneren.healthbook.data.model.BaseEntry;
import com.evneren.healthbook.data.model.EntryType;
import com.evneren.healthbook.data.model.MedicineEntry;
import com.evneren.healthbook.data.model.SymptomEntry;
import com.evneren.healthbook.data.model.SymptomMarkerEntry;
import com.evneren.healthbook.data.model.TemperatureUnit;
import com.github.mikephil.charting.data.Entry;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class StatisticsPresenter implements StatisticsContract.Presenter {

    private Repository mRepository;
    private StatisticsContract.View mView;
    /**
     * Inclusive bounds of the reporting window; startDate is null for WHOLE_TIME until filtering
     * fills it from the first entry it parses.
     */
    private LocalDate startDate;
    private LocalDate endDate;
    private PeriodFilterType requestType;

    public StatisticsPresenter(Repository repository, StatisticsContract.View view) {
        mRepository = repository;
        mView = view;
        // Starts on the seven-day window so a subscribe before any user choice still has bounds.
        setFiltering(PeriodFilterType.DAYS_7);
    }

    @Override
    public void setFiltering(PeriodFilterType requestType) {
        this.requestType = requestType;

        // Each fixed window ends today and counts today, so DAYS_7 subtracts 6: with today as day
        // 10 the window runs from day 4 through day 10, seven days inclusive. WHOLE_TIME leaves
        // the start open.
        switch (requestType) {
            case DAYS_7:
                endDate = LocalDate.now();
                startDate = endDate.minusDays(6);
                break;
            case DAYS_30:
                endDate = LocalDate.now();
                startDate = endDate.minusDays(29);
                break;
            case DAYS_60:
                endDate = LocalDate.now();
                startDate = endDate.minusDays(59);
                break;
            case DAYS_90:
                endDate = LocalDate.now();
                startDate = endDate.minusDays(89);
                break;
            case WHOLE_TIME:
                endDate = LocalDate.now();
                startDate = null;
                break;
        }
    }

    @Override
    public void subscribe() {
        getEntries();
    }

    @Override
    public void unsubscribe() {
        mView = null;
        mRepository = null;
        startDate = null;
        endDate = null;
        requestType = null;
    }

    private void getEntries() {
        mRepository.getAllEntries(mView.getAppUserId(), baseEntryList -> {
            // The null check skips all work when unsubscribe has already cleared the view before
            // the repository answered.
            if (mView != null) {
                List<BaseEntry> filteredList = getFilteredByPeriodEntryStream(baseEntryList);
                // Filtering runs first because in WHOLE_TIME mode it sets startDate, so the period
                // shown starts at the earliest entry; if no entry parses, the start stays null.
                mView.showPeriod(startDate, endDate);
                processTemperatureEntries(filteredList);
                processSymptomsEntries(filteredList);
                processMedicinesEntries(filteredList);
            }
        });
    }

    private List<BaseEntry> getFilteredByPeriodEntryStream(List<BaseEntry> baseEntryList) {
        List<BaseEntry> filteredEntries = new ArrayList<>();
        // Sorting by the date-time string before filtering means the entry that sets an open start
        // date is the first by that ordering.
        baseEntryList.stream()
                .sorted((o1, o2) -> o1.getDateTime().compareTo(o2.getDateTime()))
                .filter(entry -> {
                    boolean result = false;
                    try {
                        LocalDate date = LocalDateTime.parse(entry.getDateTime()).toLocalDate();
                        // without a fixed start the period begins at the earliest entry
                        if (startDate == null) {
                            startDate = date;
                        }
                        // Keeps dates in the closed range from startDate to endDate; the equality
                        // tests add both ends, which isAfter and isBefore leave out.
                        if ((date.isAfter(startDate) && date.isBefore(endDate)) || date.isEqual(endDate) || date.isEqual(startDate)) {
                            result = true;
                        }
                    } catch (Exception ignore) {
                    }
                    // An entry whose date-time fails to parse lands in the empty catch and is
                    // dropped.
                    return result;
                })
                .forEach(filteredEntries::add);
        return filteredEntries;
    }

    private void processTemperatureEntries(List<BaseEntry> baseEntryList) {
        List<Entry> entries = new ArrayList<>();
        baseEntryList.stream()
                .filter(entry -> {
                    if (entry.getType() == EntryType.SYMPTOM) {
                        SymptomEntry symptomEntry = (SymptomEntry) entry;
                        // Only symptom entries with a temperature, a positive reading and a unit
                        // become temperature points.
                        if (symptomEntry.getTemperature() != null && symptomEntry.getDegrees() > 0 && symptomEntry.getTempUnit() != null) {
                            return true;
                        }
                    }
                    return  false;
                })
                .sorted((o1, o2) -> o1.getDateTime().compareTo(o2.getDateTime()))
                .forEach(entry -> {
                    try {
                        LocalDateTime dayTime = LocalDateTime.parse(entry.getDateTime());
                        // TimeUnit.DAYS.toDays returns its argument unchanged, so x is simply the
                        // getTime() value of the converted date-time, cast to float; the other
                        // builders compute x the same way.
                        float time = (float)TimeUnit.DAYS.toDays(AppUtils.convertToDateViaInstant(dayTime).getTime());
                        double degrees = ((SymptomEntry) entry).getDegrees();
                        if (degrees > 0) {
                            TemperatureUnit unit = ((SymptomEntry) entry).getTempUnit();
                            // A reading is converted only when its stored unit differs from the
                            // unit the view displays, so a Celsius entry shown in Fahrenheit goes
                            // through celsiusToFahrenheit while a Fahrenheit entry passes
                            // unchanged.
                            if (mView.isFahrenheit()) {
                                if (unit != TemperatureUnit.FAHRENHEIT) {
                                    degrees = AppUtils.celsiusToFahrenheit(degrees);
                                }
                            } else {
                                if (unit != TemperatureUnit.CELSIUS) {
                                    degrees = AppUtils.fahrenheitToCelsius(degrees);
                                }
                            }
                        }
                        // The source entry is stored as the point's data object.
                        Entry chartEntry = new Entry(time, (float) degrees, entry);
                        entries.add(chartEntry);
                    } catch (Exception e) {
                    }
                });
        mView.setDataToTempOverallChart(entries);
    }

    private void processMedicinesEntries(List<BaseEntry> baseEntryList) {
        // Maps each medicine name to its intake points; because the stream is sorted first, each
        // list follows date-time string order.
        Map<String, List<Entry>> entriesMedsMap = new HashMap<>();
        baseEntryList.stream()
                .filter(entry -> entry.getType() == EntryType.MEDICINE && ((MedicineEntry) entry).getMedicine() != null)
                .sorted((o1, o2) -> o1.getDateTime().compareTo(o2.getDateTime()))
                .forEach(entry -> {
                    MedicineEntry entryMed = ((MedicineEntry) entry);
                    String medName = entryMed.getMedicine().getName();
                    // getOrDefault returns a fresh list for a name not yet in the map, and the put
                    // below stores it only after parsing succeeds, so later intakes of one
                    // medicine append to the same list.
                    List<Entry> entries = entriesMedsMap.getOrDefault(medName, new ArrayList<>());
                    try {
                        LocalDateTime dayTime = LocalDateTime.parse(entryMed.getDateTime());
                        float time = (float)TimeUnit.DAYS.toDays(AppUtils.convertToDateViaInstant(dayTime).getTime());
                        // The y value is the time of day in seconds, so an 08:30 intake plots at
                        // 30600, the form HourAxisValueFormatter reads.
                        float seconds = LocalDateTime.parse(entryMed.getDateTime()).toLocalTime().toSecondOfDay();
                        Entry chartEntry = new Entry(time, seconds, entryMed);
                        entries.add(chartEntry);
                        entriesMedsMap.put(medName, entries);
                    } catch (Exception e) {
                    }

                });
        // Both view calls receive the same map instance.
        mView.setDataToMedChart(entriesMedsMap);
        mView.showMedIntakes(entriesMedsMap);
    }

    private void processSymptomsEntries(List<BaseEntry> baseEntryList) {
        // Keyed by symptom name; an entry listing several symptoms adds a point with the same x
        // and y to each of their series.
        Map<String, List<Entry>> entriesSymptomsMap = new HashMap<>();
        baseEntryList.stream()
                .filter(entry -> {
                    if (entry.getType() == EntryType.SYMPTOM) {
                        SymptomEntry symptomEntry = (SymptomEntry) entry;
                        if (symptomEntry.getSymptoms() != null && symptomEntry.getSymptoms().size() > 0) {
                            return true;
                        }
                    }
                    return false;
                })
                .sorted((o1, o2) -> o1.getDateTime().compareTo(o2.getDateTime()))
                    .forEach(entry -> {
                        SymptomEntry sEntry = (SymptomEntry) entry;
                        sEntry.getSymptoms()
                            .forEach(symptom -> {
                                List<Entry> entries = entriesSymptomsMap.getOrDefault(symptom.getName(), new ArrayList<>());
                                try {
                                    LocalDateTime dayTime = LocalDateTime.parse(sEntry.getDateTime());
                                    float time = (float)TimeUnit.DAYS.toDays(AppUtils.convertToDateViaInstant(dayTime).getTime());
                                    float seconds = LocalDateTime.parse(sEntry.getDateTime()).toLocalTime().toSecondOfDay();
                                    // Each point carries a SymptomMarkerEntry pairing the entry's
                                    // date-time with the single symptom rather than the whole
                                    // entry.
                                    Entry chartEntry = new Entry(time, seconds, new SymptomMarkerEntry(sEntry.getDateTime(), symptom));
                                    entries.add(chartEntry);
                                    entriesSymptomsMap.put(symptom.getName(), entries);
                                } catch (Exception e) {
                                }
                        });
                });
        mView.setDataToSymptomsChart(entriesSymptomsMap);
    }
}
