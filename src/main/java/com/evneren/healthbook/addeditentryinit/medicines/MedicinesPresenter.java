/*
 * Drives the medicine-entry form: on subscribe it loads all medicines and measurement units from
 * the repository, keeps them in fields, pushes them to the view and, when an existing entry is
 * being edited, preselects its medicine, unit, dose and comment. On the action button it reads the
 * view's current choices back, resolves the chosen ids against the stored lists, and either saves
 * a new entry or updates the edited one, then asks the view to return with RESULT_OK. Edit mode is
 * decided solely by whether an entry was passed to the constructor. unsubscribe nulls every
 * reference, ending the pairing with the view.
 */
package com.evneren.healthbook.addeditentryinit.medicines;

import android.app.Activity;

import com.evneren.healthbook.data.Repository;
import com.evneren.healthbook.data.model.MUnit;
import com.evneren.healthbook.data.model.Medicine;
import com.evneren.healthbook.data.model.MedicineEntry;

import java.time.LocalDateTime;
import java.util.List;

public class MedicinesPresenter implements MedicinesContract.Presenter{
    /**
     * Null for a new entry; non-null switches every load and save step into edit mode.
     */
    private MedicineEntry mEntryToEdit;
    private MedicinesContract.View mView;
    private Repository mRepository;
    /**
     * Filled only by a non-empty repository result and used to turn checked chip ids back into
     * objects.
     */
    private List<Medicine> mMedicinesList;
    private List<MUnit> mUnitsList;
    private LocalDateTime mEntryDateTime;

    /**
     * Registering itself with the view here is what gives the fragment its presenter, so the
     * presenter must be built before the fragment's view is created.
     */
    public MedicinesPresenter(MedicineEntry entryToEdit, Repository repository,
                              MedicinesContract.View view) {
        mEntryToEdit = entryToEdit;
        mRepository = repository;
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void onFabClicked(LocalDateTime entryDateTime) {
        // Stored before building the entry because createMedicineEntryFromData reads this field
        // for the entry's time.
        mEntryDateTime = entryDateTime;
        if (mView != null) {
            MedicineEntry medicineEntry = createMedicineEntryFromData();
            if (medicineEntry == null) {
                mView.showEmptyFieldsError();
            } else {
                if (mRepository != null) {
                    if (isNewEntry()) {
                        mRepository.saveMedicineEntry(medicineEntry, new Repository.SaveBaseEntryCallback() {
                            @Override
                            public void onBaseEntrySaved() {
                                // go back to MainActivity
                                mView.goBackToMainActivity(Activity.RESULT_OK);
                            }

                            @Override
                            public void onSaveFail() {
                            }
                        });
                    } else {
                        // Copying the edited entry's id onto the freshly built entry makes the
                        // repository update that record instead of creating a new one.
                        medicineEntry.setId(mEntryToEdit.getId());
                        mRepository.updateMedicineEntry(medicineEntry, new Repository.UpdateBaseEntryCallback() {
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
    }

    /**
     * Linear search of the loaded units; with id 3 and a unit {3, "mg"} in the list it shows "mg",
     * while an unknown id, View.NO_ID or no loaded list shows "".
     */
    @Override
    public void getMUnitNameToShow(int mUnitId) {
        String displayedMUnitName = "";
        if (mUnitsList != null && !mUnitsList.isEmpty()) {
            for (MUnit mUnit : mUnitsList) {
                if (mUnit.getId() == mUnitId) {
                    displayedMUnitName = mUnit.getName();
                    break;
                }
            }
        }
        if (mView != null) {
            mView.showMUnitName(displayedMUnitName);
        }
    }

    /**
     * Both loads report back through callbacks; the comment is set directly so it does not depend
     * on either list loading.
     */
    @Override
    public void subscribe() {
        getMedicines();
        getMUnits();
        if (mEntryToEdit != null && mEntryToEdit.getComment() != null && !mEntryToEdit.getComment().isEmpty()) {
            mView.setComment(mEntryToEdit.getComment());
        }
    }

    /**
     * Called from the fragment's onDestroy; after it, this presenter holds no view, repository or
     * data.
     */
    @Override
    public void unsubscribe() {
        mView = null;
        mRepository = null;
        mEntryToEdit = null;
        mMedicinesList = null;
        mUnitsList = null;
        mEntryDateTime = null;
    }

    private boolean isNewEntry() {
        return mEntryToEdit == null;
    }

    /**
     * An empty result leaves mMedicinesList null and the group unchanged, so no medicine can later
     * be resolved.
     */
    private void getMedicines() {
        mRepository.getAllMedicines(new Repository.GetMedicineListCallback() {
            @Override
            public void onMedicineListLoaded(List<Medicine> medicines) {
                if (medicines.size() > 0) {
                    mMedicinesList = medicines;
                    mView.populateMedicinesChipGroup(medicines);
                    if (!isNewEntry() && mEntryToEdit.getMedicine() != null) {
                        // Preselection comes after populating because checking by id needs the
                        // chip with that id to be in the group.
                        mView.checkMedicineChip(mEntryToEdit.getMedicine().getId());
                    }
                }
            }
        });
    }

    private void getMUnits() {
        mRepository.getAllMUnits(new Repository.GetMUnitListCallback() {
            @Override
            public void onMUnitListLoaded(List<MUnit> mUnits) {
                if (mUnits.size() > 0) {
                    mUnitsList = mUnits;
                    mView.populateMUnitsChipGroup(mUnits);
                    // Dose and unit are restored only for an edited entry that has a medicine, and
                    // only inside this callback, so if no units load the stored dose is not shown
                    // either.
                    if (mEntryToEdit != null && mEntryToEdit.getMedicine() != null) {
                        if (mEntryToEdit.getDose() > 0) {
                            mView.setDose(mEntryToEdit.getDose());
                        }
                        MUnit chosenMUnit = mEntryToEdit.getmUnit();
                        if (chosenMUnit != null) {
                            mView.checkMUnit(chosenMUnit.getId());
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null only when no medicine is resolved and the comment is empty, which the caller
     * reports as an empty form. A comment alone is enough: with no chip checked and the comment
     * "felt fine", the entry holds just the user id, time and comment.
     */
    private MedicineEntry createMedicineEntryFromData() {
        Medicine medicine = getMedicineByIdFromMedicinesList(mView.getChosenMedicineId());
        String comment = mView.getComment();
        if (medicine == null && (comment == null || comment.isEmpty())) {
            return null;
        } else {
            // The time is stored in LocalDateTime's ISO-8601 text form.
            MedicineEntry entry = new MedicineEntry(mEntryDateTime.toString());
            entry.setUserId(mView.getAppUserId());
            if (medicine != null) {
                entry.setMedicine(medicine);
                double dose = mView.getDose();
                // A dose of 0 means blank or unparsable in the view, so it is left unset rather
                // than stored as 0.
                if (dose != 0) {
                    entry.setDoze(dose);
                }
                // Unit and dose are only read when a medicine was chosen.
                MUnit mUnit = getMUnitByIdFromList(mView.getChosenMUnitId());
                if (mUnit != null) {
                    entry.setmUnit(mUnit);
                }
            }
            entry.setComment(comment);
            return entry;
        }
    }

    /**
     * A medicine id of View.NO_ID (nothing checked) matches no medicine and returns null, which
     * createMedicineEntryFromData treats as no medicine.
     */
    private Medicine getMedicineByIdFromMedicinesList(int medicineId) {
        // the list stays unset when no medicines were loaded
        if (mMedicinesList == null) {
            return null;
        }
        for (Medicine medicine : mMedicinesList) {
            if (medicine.getId() == medicineId) {
                return medicine;
            }
        }
        return null;
    }

    /**
     * Same lookup as for medicines; an unmatched id returns null and the entry is saved without a
     * unit.
     */
    private MUnit getMUnitByIdFromList(int mUnitId) {
        // the list stays unset when no units were loaded
        if (mUnitsList == null) {
            return null;
        }
        for (MUnit mUnit: mUnitsList ) {
            if (mUnit.getId() == mUnitId) {
                return mUnit;
            }
        }
        return null;
    }
}
