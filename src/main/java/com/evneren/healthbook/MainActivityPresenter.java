/*
 * Loads the users from the Repository and then the selected user's entries, and turns those
 * entries into the history list and three seven-day chart datasets for the view. subscribe fetches
 * the users; an empty list leads to creating a default user and fetching again, otherwise the fab
 * is shown and entries load for currentUserIndex. Every Repository callback first checks mView,
 * which unsubscribe clears. In all three charts x is a day index, where 0 is six days ago and 6 is
 * today.
 */
package com.evneren.healthbook;

import com.evneren.healthbook.data.Repository;
import com.evneren.healthbook.data.model.BaseEntry;
import com.evneren.healthbook.data.model.EntryType;
import com.evneren.healthbook.data.model.MedicineEntry;
import com.evneren.healthbook.data.model.SymptomEntry;
import com.evneren.healthbook.data.model.TemperatureType;
import com.evneren.healthbook.data.model.TemperatureUnit;
import com.evneren.healthbook.data.model.User;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivityPresenter implements MainActivityContract.Presenter {
    private Repository mRepository;
    private MainActivityContract.View mView;
    /**
     * Filled by the getAllUsers callback; it is null before that and after unsubscribe, and the
     * methods that index it assume it is loaded.
     */
    private List<User> mUsers;
    /**
     * Position in mUsers, not a user id; it may be out of range, and getAllEntries resets it to 0
     * in that case.
     */
    private int currentUserIndex;

    public MainActivityPresenter(int currentUserIndex, Repository repository, MainActivityContract.View view) {
        mRepository = repository;
        mView = view;
        this.currentUserIndex = currentUserIndex;
    }

    @Override
    public void subscribe() {
        // Everything else, entry loading included, starts from this user fetch.
        getUsers();
    }

    @Override
    public void unsubscribe() {
        // Clear references.
        mView = null;
        // User and entry callbacks check mView for null, so results that arrive after this are
        // dropped.
        mRepository = null;
        mUsers = null;
    }

    private void getUsers() {
        mRepository.getAllUsers(users -> {
            if (mView == null) {
                return;
            }
            mUsers = users;

            // With no users a default one is saved and the save callback calls getUsers again, so
            // the fab and entry loading wait for a non-empty list.
            if (mUsers.size() == 0) {
                createDefaultUser();
            } else {
                mView.showFab();
                getAllEntries();
            }
        });
    }

    private void createDefaultUser() {
        // The name is read before the save and passed to the new User.
        String defaultUserName = mView.getUserDefaultName();

        mRepository.createUser(new User(defaultUserName), new Repository.SaveBaseEntryCallback() {
            @Override
            public void onBaseEntrySaved() {
                if (mView != null) {
                    getUsers();
                }
            }

            @Override
            public void onSaveFail() {

            }
        });
    }

    @Override
    public void getAllEntries() {

        // An index beyond the list, for example 2 when only two users exist, throws here; the
        // catch resets it to 0, tells the view, and loads user 0 instead.
        try {
            int currentUserId = mUsers.get(currentUserIndex).getId();
            mView.showUserName(mUsers.get(currentUserIndex).getName());
            getAllEntries(currentUserId);
        } catch (IndexOutOfBoundsException e) {
            currentUserIndex = 0;
            mView.setCurrentUserIndex(currentUserIndex);

            mView.showUserName(mUsers.get(currentUserIndex).getName());
            getAllEntries(mUsers.get(currentUserIndex).getId());
        }
    }

    @Override
    public int getCurrentUserId() {
        // Unlike getAllEntries this has no fallback, so the index must be in range.
        return mUsers.get(currentUserIndex).getId();
    }

    @Override
    public String getCurrentUserName() {
        return mUsers.get(currentUserIndex).getName();
    }

    @Override
    public void setCurrentUserIndex(int currentUserIndex) {
        // Only stores the index; the new user's data loads on the next getAllEntries call.
        this.currentUserIndex = currentUserIndex;
    }

    @Override
    public void onExportToCsvClicked() {
        // An out-of-range index exports user 0 but, unlike getAllEntries, leaves currentUserIndex
        // and the view unchanged.
        try {
            int currentUserId = mUsers.get(currentUserIndex).getId();
            String userName = mUsers.get(currentUserIndex).getName();
            getAllEntriesForExport(currentUserId, userName);
        } catch (IndexOutOfBoundsException e) {
            getAllEntriesForExport(mUsers.get(0).getId(), mUsers.get(0).getName());
        }
    }

    private void getAllEntriesForExport(int userId, String userName) {
        mRepository.getAllEntries(userId, list -> {
            if (mView != null) {
                // The user name captured before the fetch is handed to the view together with the
                // entries.
                mView.exportToCSV(list, userName);
            }
        });
    }

    private void getAllEntries(int userId) {

        mRepository.getAllEntries(userId, list -> {
            if (mView != null) {
                // The history list and all three charts are built from this one list, so they show
                // the same snapshot.
                mView.showRecentHistory(list);

                processSymptomEntries(list);
                processMedicineEntries(list);
                processTemperatureEntries(list);
            }
        });
    }

    /**
     * Gives one bar per day over the last seven days, holding that day's highest temperature in
     * the unit the view shows; days without a usable temperature get no bar. Example: a 38.0 °C
     * reading today on a Fahrenheit view becomes a bar at x 6 with height 100.4.
     */
    private void processSymptomEntries(List<BaseEntry> list) {

        LocalDate today = LocalDate.now();
        List<BarEntry> entries = new ArrayList<>();

        for (int i = 0; i < 7; i++) {
            // i = 0 is six days ago and i = 6 is today.
            LocalDate day = today.minusDays(6 - i);

            // For an empty stream getMax returns negative infinity, which the max > 0 check below
            // skips.
            double max = list.stream()
                    .filter(baseEntry -> baseEntry.getType() == EntryType.SYMPTOM && ((SymptomEntry) baseEntry).getTemperature() != null)
                    .filter(baseEntry -> {
                        try {
                            // An entry whose date-time fails to parse is left out rather than
                            // stopping the stream.
                            return LocalDateTime.parse(baseEntry.getDateTime()).toLocalDate().isEqual(day);
                        } catch (Exception ex) {

                        }
                        return false;
                    })
                    .mapToDouble(baseEntry -> {
                        SymptomEntry symptomEntry = (SymptomEntry) baseEntry;
                        double temperature = symptomEntry.getDegrees();

                        // Readings of zero or less map to 0 and are removed by the d > 0 filter.
                        if (temperature > 0) {
                            TemperatureUnit temperatureUnit = symptomEntry.getTempUnit();

                            // A reading is converted only when its unit differs from the view's
                            // unit.
                            if (mView.isFahrenheit()) {
                                if (temperatureUnit != TemperatureUnit.FAHRENHEIT) {
                                    temperature = AppUtils.celsiusToFahrenheit(temperature);
                                }
                            } else {
                                if (temperatureUnit != TemperatureUnit.CELSIUS) {
                                    temperature = AppUtils.fahrenheitToCelsius(temperature);
                                }
                            }

                            return temperature;
                        } else {
                            return 0;
                        }
                    })
                    .filter(d -> d > 0)
                    .summaryStatistics()
                    .getMax();

            if (max > 0) {
                entries.add(new BarEntry(i, (float) max));
            }
        }

        mView.setDataToMaxTemperatureChart(entries);
    }

    /**
     * Builds one series per medicine name over the last seven days; each point has x as the day
     * index, y as the dose time in seconds since midnight, and the entry attached for the marker.
     * Example: a dose at 08:30 three days ago becomes (3, 30600) in that medicine's series.
     */
    private void processMedicineEntries(List<BaseEntry> list) {

        LocalDate today = LocalDate.now();
        Map<String, List<Entry>> entriesMap = new HashMap<>();

        for (int i = 0; i < 7; i++) {

            LocalDate day = today.minusDays(6 - i);
            // A copy of i, because the lambdas below can use only effectively final locals.
            int x = i;

            list.stream()
                    .filter(baseEntry -> {
                        try {
                            return LocalDateTime.parse(baseEntry.getDateTime()).toLocalDate().isEqual(day);
                        } catch (Exception ex) {

                        }
                        return false;
                    })
                    .filter(baseEntry -> baseEntry.getType() == EntryType.MEDICINE && ((MedicineEntry) baseEntry).getMedicine() != null)
                    .forEach(baseEntry -> {

                        MedicineEntry medicineEntry = ((MedicineEntry) baseEntry);
                        String medicineName = medicineEntry.getMedicine().getName();

                        // The list is put back into the map only after the time parses, so a new
                        // name gets a key only with at least one point.
                        List<Entry> medicineEntries = entriesMap.getOrDefault(medicineName, new ArrayList<>());

                        try {
                            float time = LocalDateTime.parse(medicineEntry.getDateTime()).toLocalTime().toSecondOfDay();
                            // The attached entry lets CustomMarkerView add the medicine name to
                            // the time.
                            medicineEntries.add(new Entry(x, time, medicineEntry));
                            entriesMap.put(medicineName, medicineEntries);
                        } catch (Exception ex) {

                        }
                    });
        }

        mView.setDataToMedChart(entriesMap);
    }

    /**
     * Groups the last seven days of temperature readings into LOW, NORMAL and HIGH series, graded
     * in each entry's own unit rather than the view's; points use the same day-index and
     * second-of-day layout as the medicine chart. Example: 37.8 °C yesterday joins HIGH at x 5.
     */
    private void processTemperatureEntries(List<BaseEntry> list) {

        Map<String, List<Entry>> temperatureEntries = new HashMap<>();

        LocalDate today = LocalDate.now();

        for (int i = 0; i < 7; i++) {

            LocalDate day = today.minusDays(6 - i);
            int x = i;

            list.stream()
                    .filter(baseEntry -> {
                        try {
                            return LocalDateTime.parse(baseEntry.getDateTime()).toLocalDate().isEqual(day);
                        } catch (Exception ex) {

                        }
                        return false;
                    })
                    .filter(baseEntry -> {
                        if (baseEntry.getType() == EntryType.SYMPTOM) {
                            SymptomEntry symptomEntry = (SymptomEntry) baseEntry;

                            // A null unit is left out here because determineTemperatureType
                            // switches on the unit.
                            return symptomEntry.getTemperature() != null && symptomEntry.getDegrees() > 0 && symptomEntry.getTempUnit() != null;
                        }
                        return false;
                    })
                    .forEach(baseEntry -> {
                        SymptomEntry symptomEntry = (SymptomEntry) baseEntry;

                        TemperatureType temperatureType = AppUtils.determineTemperatureType(symptomEntry.getDegrees(), symptomEntry.getTempUnit());

                        // The enum constant name becomes the series key passed to the view.
                        String key = temperatureType.name();

                        List<Entry> tempEntries = temperatureEntries.getOrDefault(key, new ArrayList<>());

                        try {
                            float time = LocalDateTime.parse(symptomEntry.getDateTime()).toLocalTime().toSecondOfDay();
                            tempEntries.add(new Entry(x, time, symptomEntry));
                            temperatureEntries.put(key, tempEntries);
                        } catch (Exception ex) {

                        }
                    });
        }

        // Types with no readings in the seven days have no key in the map.
        mView.setDataToTemperatureChart(temperatureEntries);
    }
}
