/*
 * Declares data access that returns nothing directly: every method returns void, and all of them
 * except the three createDefault methods report their results through a callback argument.
 * Single-record callbacks for symptoms, medicines, units and medicine entries have a separate
 * onDataNotAvailable path, while the list callbacks have only a loaded method. Save, update and
 * delete callbacks each pair a success method with a failure method.
 */
package com.evneren.healthbook.data;

import androidx.annotation.NonNull;

import com.evneren.healthbook.data.model.BaseEntry;
import com.evneren.healthbook.data.model.EntryType;
import com.evneren.healthbook.data.model.MUnit;
import com.evneren.healthbook.data.model.Medicine;
import com.evneren.healthbook.data.model.MedicineEntry;
import com.evneren.healthbook.data.model.Symptom;
import com.evneren.healthbook.data.model.SymptomEntry;
import com.evneren.healthbook.data.model.User;

import java.util.List;

/**
 * Main entry point for accessing records data.
 */

public interface Repository {

    interface GetMedicineEntryListCallback {

        void onMedicineEntryListLoaded(List<MedicineEntry> entryList);
    }

    interface GetAllEntriesCallBack {

        void onEntryListLoaded(List<BaseEntry> entries);
    }

    interface GetUsersListCallback {

        void onUserListLoaded(List<User> users);
    }

    /**
     * Callers get either onSymptomLoaded or onDataNotAvailable for one lookup, so both paths have
     * to be handled.
     */
    interface GetSymptomCallback {

        void onSymptomLoaded(Symptom symptom);

        void onDataNotAvailable();
    }

    interface GetMedicineCallback {

        void onMedicineLoaded(Medicine medicine);

        void onDataNotAvailable();
    }

    interface GetMUnitCallback {

        void onMUnitLoaded(MUnit mUnit);

        void onDataNotAvailable();
    }

    interface GetSymptomListCallback {

        void onSymptomListLoaded(List<Symptom> symptoms);
    }

    interface GetMedicineListCallback {

        void onMedicineListLoaded(List<Medicine> medicines);
    }

    interface GetMUnitListCallback {

        void onMUnitListLoaded(List<MUnit> mUnits);
    }

    /**
     * Unlike the other single-record callbacks, this one has no not-found method.
     */
    interface GetEntryCallBack {

        void onEntryLoaded(BaseEntry entry);
    }

    interface GetMedicineEntryCallback {

        void onMedicineEntryLoaded(MedicineEntry medicineEntry);

        void onDataNotAvailable();
    }

    interface UpdateBaseEntryCallback {

        void onBaseEntryUpdated();

        void onUpdateBaseEntryFail();

    }

    interface DeleteBaseEntryCallback {

        void onBaseEntryDeleted();

        void onDeleteBaseEntryFail();

    }

    /**
     * The create methods for users, symptoms, medicines and units also report through this
     * callback, not just the entry save methods.
     */
    interface SaveBaseEntryCallback {

        void onSaveFail();

        void onBaseEntrySaved();

    }

    void getAllUsers(@NonNull GetUsersListCallback callback);

    /**
     * Entries are filtered by user id, matching the user_id column that both entry tables require.
     */
    void getAllEntries(int userId, @NonNull GetAllEntriesCallBack callback);

    void getAllMedicines(@NonNull GetMedicineListCallback callback);

    void getAllSymptoms(@NonNull GetSymptomListCallback callback);

    void getAllMUnits(@NonNull GetMUnitListCallback callback);

    /**
     * The type is needed because medicine entries and symptom entries are stored in separate
     * tables, each with its own autoincrement id, so the same id can exist in both.
     */
    void getBaseEntry(int id, EntryType type, @NonNull GetEntryCallBack callback);

    /**
     * Takes no callback, so the caller gets no report of success or failure.
     */
    void createDefaultMUnits(List<MUnit> mUnits);

    void createDefaultMedicines(List<Medicine> medicines);

    void createDefaultSymptoms(List<Symptom> symptoms);

    /**
     * symptomId is a primitive int, so it cannot be null whatever the annotation says.
     */
    void getSymptom(@NonNull int symptomId, @NonNull GetSymptomCallback callback);

    void getMedicine(@NonNull int medicineId, @NonNull GetMedicineCallback callback);

    void getMUnit(@NonNull int mUnitId, @NonNull GetMUnitCallback callback);

    void createUser(@NonNull User user, @NonNull SaveBaseEntryCallback callback);

    void createSymptom(@NonNull Symptom symptom, @NonNull SaveBaseEntryCallback callback);

    void createMedicine(@NonNull Medicine medicine, @NonNull SaveBaseEntryCallback callback);

    void createMUnit(@NonNull MUnit mUnit, @NonNull SaveBaseEntryCallback callback);

    void saveMedicineEntry(@NonNull MedicineEntry medicineEntry,
                           @NonNull SaveBaseEntryCallback callback);

    void saveSymptomEntry(@NonNull SymptomEntry symptomEntry,
                          @NonNull SaveBaseEntryCallback callback);

    /**
     * Deletion is by id alone. The schema declares no foreign keys, so entry rows that point to a
     * removed user, symptom, medicine or unit are not touched by SQLite itself.
     */
    void deleteUser(@NonNull int id, @NonNull DeleteBaseEntryCallback callback);

    void deleteSymptom(@NonNull int id, @NonNull DeleteBaseEntryCallback callback);

    void deleteMedicine(@NonNull int id, @NonNull DeleteBaseEntryCallback callback);

    void deleteMUnit(@NonNull int id, @NonNull DeleteBaseEntryCallback callback);

    void updateUser(@NonNull User user, @NonNull UpdateBaseEntryCallback callback);

    void updateSymptom(@NonNull Symptom symptom, @NonNull UpdateBaseEntryCallback callback);

    void updateMedicine(@NonNull Medicine medicine, @NonNull UpdateBaseEntryCallback callback);

    void updateMUnit(@NonNull MUnit mUnit, @NonNull UpdateBaseEntryCallback callback);

    void deleteMedicineEntry(@NonNull int id, @NonNull DeleteBaseEntryCallback callback);

    void deleteSymptomEntry(@NonNull int id, @NonNull DeleteBaseEntryCallback callback);

    void updateMedicineEntry(@NonNull MedicineEntry entry,
                             @NonNull UpdateBaseEntryCallback callback);

    void updateSymptomEntry(@NonNull SymptomEntry entry, @NonNull UpdateBaseEntryCallback callback);
}
