/*
 * Drives the symptoms form. subscribe loads every symptom from the repository into the view, then
 * either sets default temperature pickers for a new entry or fills the form from the entry being
 * edited. onFabClicked reads the form back, builds a SymptomEntry, saves or updates it, and on
 * success asks the view to leave with RESULT_OK. isFahrenheit holds the display unit and
 * mSymptomsList the loaded symptoms used to resolve checked chip ids. unsubscribe nulls every
 * reference, so no other method is expected to run after it.
 */
package com.evneren.healthbook.addeditentryinit.symptoms;

import android.app.Activity;

import com.evneren.healthbook.AppUtils;
import com.evneren.healthbook.data.Repository;
import com.evneren.healthbook.data.model.Symptom;
import com.evneren.healthbook.data.model.SymptomEntry;
import com.evneren.healthbook.data.model.TemperatureUnit;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class SymptomsPresenter implements SymptomsContract.Presenter {

    private Repository mRepository;
    private SymptomsContract.View mView;
    private LocalDateTime mEntryDateTime;
    private boolean isFahrenheit;
    /**
     * Null while creating a new entry; when editing, its id and fields seed the form and the
     * update.
     */
    private SymptomEntry mEntryToEdit;
    /**
     * Set only when the repository returns a non-empty list; getCheckedSymptoms resolves ids
     * against it.
     */
    private List<Symptom> mSymptomsList;

    public SymptomsPresenter(SymptomEntry entryToEdit, boolean isFahrenheit, Repository repository, SymptomsContract.View view) {
        mEntryToEdit = entryToEdit;
        this.isFahrenheit = isFahrenheit;
        mRepository = repository;
        mView = view;
        // Self-registration with the view, so the fragment has a presenter by the time
        // onViewCreated calls subscribe.
        mView.setPresenter(this);
    }

    @Override
    public void onFabClicked(LocalDateTime entryDateTime) {
        // Stored before createSymptomEntryFromData, which builds the entry from it.
        mEntryDateTime = entryDateTime;
        if (mView != null) {
            SymptomEntry newSymptomEntry = createSymptomEntryFromData();
            if (newSymptomEntry == null) {
                // Reached only when temperature, symptoms and comment are all empty; nothing is
                // saved.
                mView.showEmptyFieldsError();
            } else if (mRepository != null) {
                if (isNewEntry()) {
                    mRepository.saveSymptomEntry(newSymptomEntry, new Repository.SaveBaseEntryCallback() {
                        @Override
                        public void onBaseEntrySaved() {
                            mView.goBackToMainActivity(Activity.RESULT_OK);
                        }

                        @Override
                        public void onSaveFail() {

                        }
                    });
                } else {
                    // The form yields a fresh entry, so the edited entry's id is copied onto it to
                    // make the update hit the same record.
                    newSymptomEntry.setId(mEntryToEdit.getId());
                    mRepository.updateSymptomEntry(newSymptomEntry, new Repository.UpdateBaseEntryCallback() {
                        @Override
                        public void onBaseEntryUpdated() {
                            mView.goBackToMainActivity(Activity.RESULT_OK);
                        }

                        @Override
                        public void onUpdateBaseEntryFail() {

                        }
                    });
                }
            }
        }
    }

    @Override
    public void setFahrenheit(boolean fahrenheit, double degrees) {
        isFahrenheit = fahrenheit;
        if (isFahrenheit) {
            double degreesInFahrenheit = AppUtils.celsiusToFahrenheit(degrees);
            // Picker values are truncated, not rounded: a converted 98.6 gives 98 and (int) 986.0
            // % 10 = 6, while 36.99 would give 36 and 9. Passing false keeps the switch state
            // unchanged.
            mView.setupTemperatureLayout(80, 111, (int) degreesInFahrenheit,
                    (int) (degreesInFahrenheit * 10) % 10, false);
        } else {
            double degreesInCelsius = AppUtils.fahrenheitToCelsius(degrees);
            // Celsius range is 27 to 44 here, and the same truncation applies to the converted
            // value.
            mView.setupTemperatureLayout(27, 44, (int) degreesInCelsius,
                    (int) (degreesInCelsius * 10) % 10, false);
        }
    }

    private boolean isNewEntry() {
        return mEntryToEdit == null;
    }

    @Override
    public void subscribe() {
        getSymptoms();
        // Defaults for a new entry are 98.6 within 95 to 111 in Fahrenheit, or 37.0 within 35 to
        // 44 in Celsius. The temperature switch stays off.
        if (isNewEntry()) {
            if (isFahrenheit) {
                mView.setupTemperatureLayout(95, 111, 98, 6, false);
            } else {
                mView.setupTemperatureLayout(35, 44, 37, 0, false);
            }
            mView.setupTemperatureButton();
        } else {
            setupFields();
        }
    }

    @Override
    public void unsubscribe() {
        mView = null;
        mRepository = null;
        mEntryToEdit = null;
        mSymptomsList = null;
        mEntryDateTime = null;
    }

    private void getSymptoms() {
        // The chips are populated first because checkSymptom finds chips by id. With an empty
        // result no chips exist and mSymptomsList stays null.
        mRepository.getAllSymptoms(symptomsList -> {
            if (symptomsList.size() > 0) {
                mSymptomsList = symptomsList;
                mView.populateSymptomsChipGroup(symptomsList);
                if (!isNewEntry()) {
                    mEntryToEdit.getSymptoms().forEach(symptom -> mView.checkSymptom(symptom.getId()));
                }
            }
        });
    }

    private SymptomEntry createSymptomEntryFromData() {
        double degrees = mView.getDegrees();
        List<Symptom> symptoms = getCheckedSymptoms();
        String comment = mView.getComment();
        // The empty-form rule: degrees of 0 or below (the view returns -1 when the switch is off),
        // no checked symptoms, and a null or empty comment.
        if (degrees <= 0 && symptoms.isEmpty() && (comment == null || comment.isEmpty())) {
            return null;
        }

        // The date-time is stored as LocalDateTime's ISO-8601 text.
        SymptomEntry symptomEntry = new SymptomEntry(mEntryDateTime.toString());
        symptomEntry.setUserId(mView.getAppUserId());
        if (degrees > 0) {
            // The temperature is saved in whatever unit is currently displayed, together with that
            // unit.
            symptomEntry.setTemperature(degrees, isFahrenheit ? TemperatureUnit.FAHRENHEIT : TemperatureUnit.CELSIUS);
        }
        symptomEntry.setSymptoms(symptoms);
        symptomEntry.setComment(comment);
        return symptomEntry;
    }

    private List<Symptom> getCheckedSymptoms() {
        List<Symptom> symptomsList = new ArrayList<>();
        List<Integer> symptomsIds = mView.getCheckedSymptomsIds();
        for (int symptomId : symptomsIds) {
            // Linear search for each checked id; ids with no match are dropped. When no symptoms
            // were loaded there are no chips, so there are no ids and the null list is never read.
            for (int i = 0; i < mSymptomsList.size(); i++) {
                if (mSymptomsList.get(i).getId() == symptomId) {
                    symptomsList.add(mSymptomsList.get(i));
                    break;
                }
            }
        }
        return symptomsList;
    }

    private void setupFields() {
        // A stored value is converted when its unit differs from the display unit, then shown with
        // the switch turned on.
        if (mEntryToEdit.getTemperature() != null) {
            double degrees = mEntryToEdit.getDegrees();
            if (degrees > 0) {
                TemperatureUnit tempUnit = mEntryToEdit.getTempUnit();
                if (isFahrenheit) {
                    if (tempUnit != TemperatureUnit.FAHRENHEIT) {
                        degrees = AppUtils.celsiusToFahrenheit(degrees);
                    }
                    mView.setupTemperatureLayout(95, 111, (int) degrees,
                            (int) (degrees * 10) % 10, true);
                } else {
                    if (tempUnit != TemperatureUnit.CELSIUS) {
                        degrees = AppUtils.fahrenheitToCelsius(degrees);
                    }
                    mView.setupTemperatureLayout(35, 44, (int) degrees,
                            (int) (degrees * 10) % 10, true);
                }
            } else {
                if (isFahrenheit) {
                    mView.setupTemperatureLayout(95, 111, 98, 6, false);
                } else {
                    mView.setupTemperatureLayout(35, 44, 37, 0, false);
                }
            }
        } else {
            if (isFahrenheit) {
                mView.setupTemperatureLayout(95, 111, 98, 6, false);
            } else {
                mView.setupTemperatureLayout(35, 44, 37, 0, false);
            }
        }

        // The unit button is set up after the layout, mirroring subscribe for a new entry.
        // setComment ignores a null or empty comment.
        mView.setupTemperatureButton();
        mView.setComment(mEntryToEdit.getComment());
    }
}
