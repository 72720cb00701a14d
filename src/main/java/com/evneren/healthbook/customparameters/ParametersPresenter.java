/*
 * Connects the parameters view to the repository for one mode that is fixed at construction.
 * subscribe loads that mode's list. Each add, edit or delete call goes to the repository, and on
 * success the whole list of that kind is reloaded and pushed to the view. An edit first looks the
 * entry up by id and updates only if it is found. Failure callbacks are empty, so after a failure
 * the view keeps its current list.
 */
package com.evneren.healthbook.customparameters;

import com.evneren.healthbook.data.Repository;
import com.evneren.healthbook.data.model.MUnit;
import com.evneren.healthbook.data.model.Medicine;
import com.evneren.healthbook.data.model.Symptom;

import java.util.List;

public class ParametersPresenter implements ParametersContract.Presenter {

    /**
     * With -1 or an unknown value subscribe loads nothing; the add, edit and delete methods do not
     * check the mode.
     */
    private int mMode = -1;
    private Repository mRepository;
    /**
     * Set to null by unsubscribe; only the list callbacks at the end read it, and each checks for
     * null first.
     */
    private ParametersContract.View mView;

    public ParametersPresenter(int mode, Repository repository, ParametersContract.View view) {
        mMode = mode;
        mRepository = repository;
        mView = view;
    }

    @Override
    public void subscribe() {
        if (mMode == ParametersActivity.MODE_SYMPTOMS) {
            getAllSymptoms();
        } else if (mMode == ParametersActivity.MODE_MEDICINES) {
            getAllMedicines();
        } else if (mMode == ParametersActivity.MODE_UNITS) {
            getAllUnits();
        }
    }

    @Override
    public void unsubscribe() {
        mView = null;
    }

    @Override
    public void addSymptom(final String name) {
        // On success the full symptom list is reloaded rather than the new entry being added to
        // the view's list.
        mRepository.createSymptom(new Symptom(name), new Repository.SaveBaseEntryCallback() {
            @Override
            public void onBaseEntrySaved() {
                getAllSymptoms();
            }

            @Override
            public void onSaveFail() {

            }
        });
    }

    @Override
    public void editSymptom(final int id, final String name) {
        // The loaded symptom serves only as an existence check: the update is built from the id
        // and the new name alone. If the id is not found, onDataNotAvailable ends the edit with no
        // update and no reload.
        mRepository.getSymptom(id, new Repository.GetSymptomCallback() {
                    @Override
                    public void onSymptomLoaded(Symptom symptom) {
                        mRepository.updateSymptom(new Symptom(id, name),
                                new Repository.UpdateBaseEntryCallback() {
                                    @Override
                                    public void onBaseEntryUpdated() {
                                        getAllSymptoms();
                                    }

                                    @Override
                                    public void onUpdateBaseEntryFail() {

                                    }
                                });
                    }

                    @Override
                    public void onDataNotAvailable() {

                    }
                }
        );
    }

    @Override
    public void deleteSymptom(int id) {
        // A successful delete reloads the list so the removed row disappears; a failure changes
        // nothing on screen.
        mRepository.deleteSymptom(id, new Repository.DeleteBaseEntryCallback() {
            @Override
            public void onBaseEntryDeleted() {
                getAllSymptoms();
            }

            @Override
            public void onDeleteBaseEntryFail() {

            }
        });
    }

    @Override
    public void addMedicine(String name) {
        // Same save-then-reload pattern as addSymptom, for medicines.
        mRepository.createMedicine(new Medicine(name), new Repository.SaveBaseEntryCallback() {
            @Override
            public void onBaseEntrySaved() {
                getAllMedicines();
            }

            @Override
            public void onSaveFail() {

            }
        });
    }

    @Override
    public void editMedicine(final int id, final String name) {
        // Same lookup, update and reload chain as editSymptom; the loaded medicine itself is not
        // used.
        mRepository.getMedicine(id, new Repository.GetMedicineCallback() {
                    @Override
                    public void onMedicineLoaded(Medicine medicine) {
                        mRepository.updateMedicine(new Medicine(id, name),
                                new Repository.UpdateBaseEntryCallback() {
                                    @Override
                                    public void onBaseEntryUpdated() {
                                        getAllMedicines();
                                    }

                                    @Override
                                    public void onUpdateBaseEntryFail() {

                                    }
                                });
                    }

                    @Override
                    public void onDataNotAvailable() {

                    }
                }
        );
    }

    @Override
    public void deleteMedicine(int id) {
        mRepository.deleteMedicine(id, new Repository.DeleteBaseEntryCallback() {
            @Override
            public void onBaseEntryDeleted() {
                getAllMedicines();
            }

            @Override
            public void onDeleteBaseEntryFail() {

            }
        });
    }

    @Override
    public void addMUnit(String name) {
        // Same save-then-reload pattern, for measure units.
        mRepository.createMUnit(new MUnit(name), new Repository.SaveBaseEntryCallback() {
            @Override
            public void onBaseEntrySaved() {
                getAllUnits();
            }

            @Override
            public void onSaveFail() {

            }
        });
    }

    @Override
    public void editMUnit(final int id, final String name) {
        // Same lookup, update and reload chain as editSymptom; a missing id ends the edit
        // silently.
        mRepository.getMUnit(id, new Repository.GetMUnitCallback() {
                    @Override
                    public void onMUnitLoaded(MUnit mUnit) {
                        mRepository.updateMUnit(new MUnit(id, name),
                                new Repository.UpdateBaseEntryCallback() {
                                    @Override
                                    public void onBaseEntryUpdated() {
                                        getAllUnits();
                                    }

                                    @Override
                                    public void onUpdateBaseEntryFail() {

                                    }
                                });
                    }

                    @Override
                    public void onDataNotAvailable() {

                    }
                }
        );
    }

    @Override
    public void deleteMUnit(int id) {
        // Same delete-then-reload pattern, for measure units.
        mRepository.deleteMUnit(id, new Repository.DeleteBaseEntryCallback() {
            @Override
            public void onBaseEntryDeleted() {
                getAllUnits();
            }

            @Override
            public void onDeleteBaseEntryFail() {

            }
        });
    }

    /**
     * The callback may arrive after the activity has called unsubscribe; the null check then drops
     * the list instead of updating a destroyed view.
     */
    private void getAllSymptoms() {
        mRepository.getAllSymptoms(new Repository.GetSymptomListCallback() {
            @Override
            public void onSymptomListLoaded(List<Symptom> symptoms) {
                if (mView != null) {
                    mView.showSymptoms(symptoms);
                }
            }
        });
    }

    /**
     * Same reload as getAllSymptoms, for medicines, with the same check on the view.
     */
    private void getAllMedicines() {
        mRepository.getAllMedicines(new Repository.GetMedicineListCallback() {
            @Override
            public void onMedicineListLoaded(List<Medicine> medicines) {
                if (mView != null) {
                    mView.showMedicines(medicines);
                }
            }
        });
    }

    /**
     * Same reload as getAllSymptoms, for measure units, with the same check on the view.
     */
    private void getAllUnits() {
        mRepository.getAllMUnits(new Repository.GetMUnitListCallback() {
            @Override
            public void onMUnitListLoaded(List<MUnit> units) {
                if (mView != null) {
                    mView.showMUnits(units);
                }
            }
        });
    }

}
