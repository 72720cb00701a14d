/*
 * Stores and loads users, symptoms, medicines, measure units and the medicine and symptom diary
 * entries in SQLite, as one process-wide instance that gets its database handles from
 * DatabaseHelper. Each Repository method starts an AsyncTask: doInBackground runs the SQL on a
 * worker thread, then onPostExecute passes the outcome to the caller's callback on the main
 * thread. The createDefault methods take no callback and report nothing. Private helpers take an
 * already open database and turn cursor rows into model objects, and they call one another, so
 * reading an entry also loads its medicine, unit or linked symptoms. Symptom entries are tied to
 * symptoms through entries_symptom_relations, which the save, update and delete paths keep in step
 * with the entry rows.
 */
package com.evneren.healthbook.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.evneren.healthbook.data.model.BaseEntry;
import com.evneren.healthbook.data.model.EntryType;
import com.evneren.healthbook.data.model.MUnit;
import com.evneren.healthbook.data.model.Medicine;
import com.evneren.healthbook.data.model.MedicineEntry;
import com.evneren.healthbook.data.model.Symptom;
import com.evneren.healthbook.data.model.SymptomEntry;
import com.evneren.healthbook.data.model.TemperatureUnit;
import com.evneren.healthbook.data.model.User;

import java.util.ArrayList;
import java.util.List;

public class RepositoryImpl implements Repository {

    /**
     * Created lazily by getInstance and never reset, so the same instance and its DatabaseHelper
     * serve every caller for the life of the process.
     */
    private static RepositoryImpl INSTANCE;
    /**
     * Every SQLiteDatabase handle used here comes from this helper. Each task asks it for a
     * writable database, even for read-only queries, instead of keeping a handle in a field.
     */
    private DatabaseHelper dbHelper;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private RepositoryImpl(
            Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot both see null and build
     * two instances. Only the first call's context reaches DatabaseHelper; later calls return the
     * existing object and ignore the context they pass.
     */
    public static synchronized RepositoryImpl getInstance(
            Context context) {
        if (INSTANCE == null) {
            INSTANCE = new RepositoryImpl(context);
        }
        return INSTANCE;
    }

    @Override
    public void createUser(User user,
                           SaveBaseEntryCallback callback) {
        // Every operation follows this shape: work in doInBackground, decision in onPostExecute.
        // Tasks started with execute() run one at a time in submission order on AsyncTask's
        // default serial executor, so a read queued after a write sees that write.
        new AsyncTask<Void, Void, User>() {
            @Override
            protected User doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                // user.getName() is read on the worker thread. The name saved is whatever the
                // object holds when the task runs, not when createUser was called.
                values.put("name", user.getName());
                // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails. The
                // cast to int keeps -1 as -1, which is what onPostExecute tests.
                long userId = db.insert("users", null, values);
                // The new id reaches only onPostExecute. The callback takes no arguments, so a
                // caller has to reload the data to learn the id.
                return new User((int) userId, user.getName());
            }

            @Override
            protected void onPostExecute(User user) {
                super.onPostExecute(user);
                // Example: a failed insert gives id -1 and leads to onSaveFail, while a row stored
                // with id 1 leads to onBaseEntrySaved.
                if (user.getId() != -1) {
                    callback.onBaseEntrySaved();
                } else {
                    callback.onSaveFail();
                }
            }
        }.execute();
    }

    @Override
    public void updateUser(User user,
                           UpdateBaseEntryCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("name", user.getName());

                // Only the name column is changed, in the row whose id matches. The id is bound as
                // a string argument. An id with no row gives a count of 0 and leads to
                // onUpdateBaseEntryFail.
                String whereClause = "id = ? ";
                String[] selectionArgs = {Integer.toString(user.getId())};
                int count = db.update("users", values, whereClause, selectionArgs);
                return count > 0;
            }

            @Override
            protected void onPostExecute(Boolean updateSuccess) {
                super.onPostExecute(updateSuccess);
                if (updateSuccess) {
                    callback.onBaseEntryUpdated();
                } else {
                    callback.onUpdateBaseEntryFail();
                }
            }
        }.execute();
    }

    @Override
    public void deleteUser(int userId,
                           DeleteBaseEntryCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The user's symptom relations, symptom entries and medicine entries are deleted
                // before the user row. Success is judged only by the users row count: an unknown
                // user id reports failure, even though these deletes have already run.
                String[] userArgs = {String.valueOf(userId)};
                // These relation rows are found through a subquery on symptom_entries. They must
                // therefore be deleted while this user's symptom entries still exist; swapping
                // this delete with the next one would leave them behind.
                db.delete("entries_symptom_relations",
                        "entry_id IN (SELECT id FROM symptom_entries WHERE user_id = ?)",
                        userArgs);
                db.delete("symptom_entries",
                        "user_id = " + userId,
                        null);
                // No other table written by this class refers to medicine entries, so one delete
                // by user_id removes them completely.
                db.delete("medicine_entries", "user_id = ?", userArgs);
                int count = db.delete("users",
                        "id = " + userId,
                        null);
                return count > 0;
            }

            @Override
            protected void onPostExecute(Boolean deleteSuccess) {
                super.onPostExecute(deleteSuccess);
                if (deleteSuccess) {
                    callback.onBaseEntryDeleted();
                } else {
                    callback.onDeleteBaseEntryFail();
                }
            }
        }.execute();
    }

    @Override
    public void getAllUsers(GetUsersListCallback callback) {

        new AsyncTask<Void, Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                List<User> users = new ArrayList<>();

                // All columns are read with no filter or ordering, so users come back in whatever
                // order SQLite returns them.
                Cursor cursor = db.query("users",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
                // Rows are read only when the cursor has at least one. The do-while reads the
                // current row, then advances until it passes the last row. An empty table gives an
                // empty list, never null.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        users.add(new User(cursor.getInt(cursor.getColumnIndex("id")),
                                cursor.getString(cursor.getColumnIndex("name"))));
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }
                // The cursor is closed in both cases, whether or not it held rows.
                if (cursor != null) {
                    cursor.close();
                }

                return users;
            }

            @Override
            protected void onPostExecute(List<User> users) {
                super.onPostExecute(users);
                // There is no failure branch: a user table with no rows still produces
                // onUserListLoaded, with an empty list.
                callback.onUserListLoaded(users);
            }
        }.execute();

    }

    @Override
    public void createDefaultSymptoms(List<Symptom> symptoms) {
        // Fire-and-forget seeding: nothing tells the caller when the inserts finish or whether any
        // failed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // One ContentValues is reused for all symptoms. Each put replaces the previous
                // "name", so each insert carries only the current symptom's name.
                ContentValues values = new ContentValues();
                symptoms.forEach(symptom -> {
                    values.put("name", symptom.getName());
                    // Insert results are not checked, so a failed insert goes unreported and the
                    // remaining ones still run. An empty list inserts nothing.
                    db.insert("symptoms", null, values);
                });

                return null;
            }
        }.execute();
    }

    @Override
    public void createSymptom(Symptom symptom,
                              SaveBaseEntryCallback callback) {
        // The name is read on the calling thread when createSymptom is invoked, unlike createUser,
        // which reads it inside the task.
        final String symptomName = symptom.getName();
        new AsyncTask<Void, Void, Symptom>() {
            @Override
            protected Symptom doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("name", symptomName);
                long symptomId = db.insert("symptoms", null, values);
                return new Symptom((int) symptomId, symptomName);
            }

            @Override
            protected void onPostExecute(Symptom symptom) {
                super.onPostExecute(symptom);
                // Same -1 test as createUser; the callback learns only success or failure, not the
                // new id.
                if (symptom.getId() != -1) {
                    callback.onBaseEntrySaved();
                } else {
                    callback.onSaveFail();
                }
            }
        }.execute();

    }

    @Override
    public void getSymptom(int symptomId,
                           GetSymptomCallback callback) {
        new AsyncTask<Void, Void, Symptom>() {
            @Override
            protected Symptom doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                return getSymptomById(symptomId, db);
            }

            @Override
            protected void onPostExecute(Symptom symptom) {
                super.onPostExecute(symptom);
                // A null result means no symptoms row had this id, and it is routed to
                // onDataNotAvailable instead of onSymptomLoaded.
                if (symptom != null) {
                    callback.onSymptomLoaded(symptom);
                } else {
                    callback.onDataNotAvailable();
                }
            }
        }.execute();
    }

    /**
     * Takes an open database from the caller so the lookup can run inside an existing background
     * task. It returns the mapped row, or null when no row has the id.
     */
    private Symptom getSymptomById(int symptomId,
                                   SQLiteDatabase db) {
        Cursor cursor = db.query("symptoms",
                null,
                "(id = " + symptomId + ")",
                null,
                null,
                null,
                null);

        if (cursor != null && cursor.getCount() > 0) {
            // Only the first matching row is read.
            cursor.moveToFirst();
            Symptom symptom = new Symptom(
                cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("name")));
            // The values are copied into the Symptom before the cursor is closed, because a closed
            // cursor can no longer be read.
            cursor.close();
            return symptom;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    @Override
    public void updateSymptom(Symptom sym, UpdateBaseEntryCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                // As in updateUser, only the name is written. The id carried by sym selects the
                // row and is itself left unchanged.
                values.put("name", sym.getName());

                String whereClause = "id = ? ";
                String[] selectionArgs = {Integer.toString(sym.getId())};
                int count = db.update("symptoms",
                        values,
                        whereClause,
                        selectionArgs);
                return count > 0;
            }

            @Override
            protected void onPostExecute(Boolean updateSuccess) {
                super.onPostExecute(updateSuccess);
                if (updateSuccess) {
                    callback.onBaseEntryUpdated();
                } else {
                    callback.onUpdateBaseEntryFail();
                }
            }
        }.execute();
    }

    @Override
    public void deleteSymptom(int symptomId, DeleteBaseEntryCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Only the symptoms row is removed. Relation rows that name it stay in place, but
                // the join in getAllSymptomsByEntryId no longer finds the symptom, so those
                // entries load without it.
                int count = db.delete("symptoms",
                        "id = " + symptomId,
                        null);
                return count > 0;
            }

            @Override
            protected void onPostExecute(Boolean deleteSuccess) {
                super.onPostExecute(deleteSuccess);
                if (deleteSuccess) {
                    callback.onBaseEntryDeleted();
                } else {
                    callback.onDeleteBaseEntryFail();
                }
            }
        }.execute();
    }

    @Override
    public void getAllSymptoms(GetSymptomListCallback callback) {
        new AsyncTask<Void, Void, List<Symptom>>() {

            @Override
            protected List<Symptom> doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                List<Symptom> symptoms = new ArrayList<>();

                // Same full-table scan and cursor loop as getAllUsers; the list handed to the
                // callback is never null.
                Cursor cursor = db.query("symptoms",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        symptoms.add(new Symptom(
                                cursor.getInt(cursor.getColumnIndex("id")),
                                cursor.getString(cursor.getColumnIndex("name"))
                        ));
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }
                if (cursor != null) {
                    cursor.close();
                }

                return symptoms;
            }

            @Override
            protected void onPostExecute(List<Symptom> symptoms) {
                super.onPostExecute(symptoms);
                callback.onSymptomListLoaded(symptoms);
            }
        }.execute();
    }

    @Override
    public void createDefaultMedicines(List<Medicine> medicines) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Same reused-ContentValues pattern as createDefaultSymptoms. Each insert carries
                // only the current medicine's name, and failures are not reported.
                ContentValues values = new ContentValues();
                medicines.forEach(medicine -> {
                    values.put("name", medicine.getName());
                    db.insert("medicines", null, values);
                });

                return null;
            }
        }.execute();
    }

    @Override
    public void createMedicine(Medicine medicine,
                              SaveBaseEntryCallback callback) {
        // The name is captured on the calling thread before the task starts.
        final String medicineName = medicine.getName();
        new AsyncTask<Void, Void, Medicine>() {
            @Override
            protected Medicine doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("name", medicineName);
                long medicineId = db.insert("medicines", null, values);
                return new Medicine((int) medicineId, medicineName);
            }

            @Override
            protected void onPostExecute(Medicine med) {
                super.onPostExecute(med);
                if (med.getId() != -1) {
                    callback.onBaseEntrySaved();
                } else {
                    callback.onSaveFail();
                }
            }
        }.execute();
    }

    @Override
    public void getMedicine(int medicineId,
                           GetMedicineCallback callback) {
        new AsyncTask<Void, Void, Medicine>() {
            @Override
            protected Medicine doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                return getMedicineById(medicineId, db);
            }

            @Override
            protected void onPostExecute(Medicine med) {
                super.onPostExecute(med);
                // A null medicine, meaning no row has this id, goes to onDataNotAvailable.
                if (med != null) {
                    callback.onMedicineLoaded(med);
                } else {
                    callback.onDataNotAvailable();
                }
            }
        }.execute();
    }

    /**
     * Also used by createMedicineEntryFromCursor. There, a medicine_id with no matching row yields
     * an entry with no medicine, dose or unit.
     */
    private Medicine getMedicineById(int medicineId,
                                     SQLiteDatabase db) {
        Cursor cursor = db.query("medicines",
                null,
                "(id = " + medicineId + ")",
                null,
                null,
                null,
                null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            Medicine med = new Medicine(
                    cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("name")));
            cursor.close();
            return med;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    @Override
    public void updateMedicine(Medicine med, UpdateBaseEntryCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("name", med.getName());

                String whereClause = "id = ? ";
                String[] selectionArgs = {Integer.toString(med.getId())};
                int count = db.update("medicines",
                        values,
                        whereClause,
                        selectionArgs);
                return count > 0;
            }

            @Override
            protected void onPostExecute(Boolean updateSuccess) {
                super.onPostExecute(updateSuccess);
                if (updateSuccess) {
                    callback.onBaseEntryUpdated();
                } else {
                    callback.onUpdateBaseEntryFail();
                }
            }
        }.execute();
    }

    @Override
    public void deleteMedicine(int medicineId, DeleteBaseEntryCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Medicine entries keep their medicine_id after this delete. When they are read
                // back, getMedicineById finds nothing, and the entry loads without medicine, dose
                // or unit.
                int count = db.delete("medicines",
                        "id = " + medicineId,
                        null);
                return count > 0;
            }

            @Override
            protected void onPostExecute(Boolean deleteSuccess) {
                super.onPostExecute(deleteSuccess);
                if (deleteSuccess) {
                    callback.onBaseEntryDeleted();
                } else {
                    callback.onDeleteBaseEntryFail();
                }
            }
        }.execute();
    }

    @Override
    public void getAllMedicines(GetMedicineListCallback callback) {
        // Same scan and cursor loop as the other list loaders; an empty table produces an empty
        // list.
        new AsyncTask<Void, Void, List<Medicine>>() {
            @Override
            protected List<Medicine> doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                List<Medicine> medicines = new ArrayList<>();

                Cursor cursor = db.query("medicines",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        medicines.add(new Medicine(
                                cursor.getInt(cursor.getColumnIndex("id")),
                                cursor.getString(cursor.getColumnIndex("name"))
                        ));
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }
                if (cursor != null) {
                    cursor.close();
                }

                return medicines;
            }

            @Override
            protected void onPostExecute(List<Medicine> medicines) {
                super.onPostExecute(medicines);
                callback.onMedicineListLoaded(medicines);
            }
        }.execute();
    }

    @Override
    public void createDefaultMUnits(List<MUnit> mUnits) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Same reuse of one ContentValues as the other createDefault methods; each insert
                // holds just the current unit name.
                ContentValues values = new ContentValues();
                mUnits.forEach(mUnit -> {
                    values.put("name", mUnit.getName());
                    db.insert("measure_units", null, values);
                });

                return null;
            }
        }.execute();
    }

    @Override
    public void createMUnit(MUnit mUnit,
                              SaveBaseEntryCallback callback) {
        final String unitName = mUnit.getName();
        new AsyncTask<Void, Void, MUnit>() {
            @Override
            protected MUnit doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("name", unitName);
                long unitId = db.insert("measure_units", null, values);
                return new MUnit((int) unitId, unitName);
            }

            @Override
            protected void onPostExecute(MUnit mUnit) {
                super.onPostExecute(mUnit);
                if (mUnit.getId() != -1) {
                    callback.onBaseEntrySaved();
                } else {
                    callback.onSaveFail();
                }
            }
        }.execute();
    }

    @Override
    public void getMUnit(int unitId,
                            GetMUnitCallback callback) {
        new AsyncTask<Void, Void, MUnit>() {
            @Override
            protected MUnit doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                return getMUnitById(unitId, db);
            }

            @Override
            protected void onPostExecute(MUnit mUnit) {
                super.onPostExecute(mUnit);
                if (mUnit != null) {
                    callback.onMUnitLoaded(mUnit);
                } else {
                    callback.onDataNotAvailable();
                }
            }
        }.execute();
    }

    /**
     * Used by getMUnit and by createMedicineEntryFromCursor. It returns null for an unknown id, so
     * an entry whose unit row is gone loads with no unit.
     */
    private MUnit getMUnitById(int unitId,
                                     SQLiteDatabase db) {
        Cursor cursor = db.query("measure_units",
                null,
                "(id = " + unitId + ")",
                null,
                null,
                null,
                null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            MUnit unit = new MUnit(
                    cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("name")));
            cursor.close();
            return unit;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    @Override
    public void updateMUnit(MUnit unit, UpdateBaseEntryCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("name", unit.getName());

                String whereClause = "id = ? ";
                String[] selectionArgs = {Integer.toString(unit.getId())};
                int count = db.update("measure_units",
                        values,
                        whereClause,
                        selectionArgs);
                return count > 0;
            }

            @Override
            protected void onPostExecute(Boolean updateSuccess) {
                super.onPostExecute(updateSuccess);
                if (updateSuccess) {
                    callback.onBaseEntryUpdated();
                } else {
                    callback.onUpdateBaseEntryFail();
                }
            }
        }.execute();
    }

    @Override
    public void deleteMUnit(int unitId, DeleteBaseEntryCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Medicine entries keep their unit_id after this delete. They then load with their
                // medicine and dose but no unit.
                int count = db.delete("measure_units",
                        "id = " + unitId,
                        null);
                return count > 0;
            }

            @Override
            protected void onPostExecute(Boolean deleteSuccess) {
                super.onPostExecute(deleteSuccess);
                if (deleteSuccess) {
                    callback.onBaseEntryDeleted();
                } else {
                    callback.onDeleteBaseEntryFail();
                }
            }
        }.execute();
    }

    @Override
    public void getAllMUnits(GetMUnitListCallback callback) {
        new AsyncTask<Void, Void, List<MUnit>>() {
            @Override
            protected List<MUnit> doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                List<MUnit> units = new ArrayList<>();

                Cursor cursor = db.query("measure_units",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        units.add(new MUnit(
                                cursor.getInt(cursor.getColumnIndex("id")),
                                cursor.getString(cursor.getColumnIndex("name"))
                        ));
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }
                if (cursor != null) {
                    cursor.close();
                }

                return units;
            }

            @Override
            protected void onPostExecute(List<MUnit> mUnit) {
                super.onPostExecute(mUnit);
                callback.onMUnitListLoaded(mUnit);
            }
        }.execute();
    }

    @Override
    public void saveMedicineEntry(MedicineEntry medicineEntry,
                               SaveBaseEntryCallback callback) {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("date_time", medicineEntry.getDateTime());
                values.put("user_id", medicineEntry.getUserId());
                Medicine med = medicineEntry.getMedicine();
                // Without a medicine, medicine_id is set to -1 and the dose and unit are left out,
                // so those columns take whatever default the table defines. On read-back,
                // getMedicineById(-1) finds no row unless a medicines row has id -1, and the entry
                // loads with no medicine.
                if (med != null) {
                    values.put("medicine_id", med.getId());
                    values.put("doze", medicineEntry.getDose());
                    MUnit unit = medicineEntry.getmUnit();
                    // A missing unit leaves unit_id out of the insert. The entry is still saved,
                    // with its medicine and dose.
                    if (unit != null) {
                        values.put("unit_id", unit.getId());
                    }
                } else {
                    values.put("medicine_id", -1);
                }
                values.put("comment", medicineEntry.getComment());
                // -1 from insert means the row was not stored, as in the other create paths.
                int medicineEntryId = (int) db.insert("medicine_entries", null, values);
                return medicineEntryId;
            }

            @Override
            protected void onPostExecute(Integer medicineEntryId) {
                super.onPostExecute(medicineEntryId);
                // medicineEntryId is an Integer; comparing it with -1 unboxes it.
                if (medicineEntryId != -1) {
                    callback.onBaseEntrySaved();
                } else {
                    callback.onSaveFail();
                }
            }
        }.execute();
    }

    @Override
    public void updateMedicineEntry(MedicineEntry medicineEntry,
                                 UpdateBaseEntryCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("date_time", medicineEntry.getDateTime());
                values.put("user_id", medicineEntry.getUserId());
                Medicine med = medicineEntry.getMedicine();
                // Unlike saveMedicineEntry, every column is written here. An update changes only
                // the columns present in values, so the explicit -1 values overwrite a medicine,
                // dose or unit the row held before.
                if (med != null) {
                    values.put("medicine_id", med.getId());
                    values.put("doze", medicineEntry.getDose());
                    MUnit unit = medicineEntry.getmUnit();
                    if (unit != null) {
                        values.put("unit_id", unit.getId());
                    } else {
                        values.put("unit_id", -1);
                    }
                } else {
                    // Example: an entry saved with medicine 3, dose 2.5 and unit 1, then updated
                    // with no medicine, ends with medicine_id, doze and unit_id all set to -1.
                    values.put("medicine_id", -1);
                    values.put("doze", -1);
                    values.put("unit_id", -1);
                }
                values.put("comment", medicineEntry.getComment());

                String whereClause = "id = ? ";
                String[] selectionArgs = {Integer.toString(medicineEntry.getId())};
                // The entry's id selects the row. An entry that was never saved, or was deleted
                // since, matches nothing and reports failure.
                int count = db.update("medicine_entries",
                        values,
                        whereClause,
                        selectionArgs);
                return count > 0;
            }

            @Override
            protected void onPostExecute(Boolean updateSuccess) {
                super.onPostExecute(updateSuccess);
                if (updateSuccess) {
                    callback.onBaseEntryUpdated();
                } else {
                    callback.onUpdateBaseEntryFail();
                }
            }
        }.execute();
    }

    @Override
    public void deleteMedicineEntry(int medicineEntryId, DeleteBaseEntryCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                int count = db.delete("medicine_entries",
                        "id = " + medicineEntryId,
                        null);
                return count > 0;
            }

            @Override
            protected void onPostExecute(Boolean deleteSuccess) {
                super.onPostExecute(deleteSuccess);
                if (deleteSuccess) {
                    callback.onBaseEntryDeleted();
                } else {
                    callback.onDeleteBaseEntryFail();
                }
            }
        }.execute();
    }

    @Override
    public void saveSymptomEntry(SymptomEntry symptomEntry,
                                 SaveBaseEntryCallback callback) {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The entry row is inserted first because every relation row needs its new id.
                int symptomEntryId = createSymptomEntry(symptomEntry, db);
                // Relations are written only when the entry insert succeeded; after a -1, none are
                // attempted.
                if (symptomEntryId != -1) {
                    // One relation row is inserted per symptom, in list order, and an empty list
                    // leaves the entry with no symptoms. These insert results are not checked, so
                    // the saved callback depends only on the entry row.
                    symptomEntry.getSymptoms().forEach(
                            symptom -> createSymptomEntrySymptomRelation(
                                    symptomEntryId,
                                    symptom.getId(),
                                    db)
                    );
                }
                return symptomEntryId;
            }

            @Override
            protected void onPostExecute(Integer symptomEntryId) {
                super.onPostExecute(symptomEntryId);
                if (symptomEntryId != -1) {
                    callback.onBaseEntrySaved();
                } else {
                    callback.onSaveFail();
                }
            }
        }.execute();

    }

    /**
     * Inserts one symptom_entries row from the entry's date, user, optional temperature and
     * comment. It returns the new row id, or -1, and is used only by saveSymptomEntry.
     */
    private int createSymptomEntry(SymptomEntry symptomEntry,
                                   SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("date_time", symptomEntry.getDateTime());
        values.put("user_id", symptomEntry.getUserId());
        // Whether a temperature object exists decides if degrees and unit are stored; without one,
        // both columns are omitted. The unit is stored as the enum's getValue() number, which
        // createSymptomEntryFromCursor maps back by searching TemperatureUnit.values().
        if (symptomEntry.getTemperature() != null) {
            values.put("degrees", symptomEntry.getDegrees());
            values.put("temperature_unit", symptomEntry.getTempUnit().getValue());
        }
        values.put("comment", symptomEntry.getComment());
        return (int) db.insert("symptom_entries", null, values);
    }

    /**
     * Links an entry to a symptom by inserting one entry_id and symptom_id pair. The insert's
     * result is ignored.
     */
    private void createSymptomEntrySymptomRelation(int symptomEntryId,
                                                   int symptomId,
                                                   SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("entry_id", symptomEntryId);
        values.put("symptom_id", symptomId);
        db.insert("entries_symptom_relations", null, values);
    }

    @Override
    public void updateSymptomEntry(SymptomEntry symptomEntry,
                                   UpdateBaseEntryCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("date_time", symptomEntry.getDateTime());
                values.put("user_id", symptomEntry.getUserId());
                // Unlike creation, a missing temperature writes -1 to both columns, so any earlier
                // temperature is overwritten. createSymptomEntryFromCursor treats degrees of zero
                // or below as no temperature.
                if (symptomEntry.getTemperature() != null) {
                    values.put("degrees", symptomEntry.getDegrees());
                    values.put("temperature_unit",
                            symptomEntry.getTempUnit().getValue());
                } else {
                    values.put("degrees", -1);
                    values.put("temperature_unit", -1);
                }
                values.put("comment", symptomEntry.getComment());

                String whereClause = "id = ? ";
                String[] selectionArgs = {Integer.toString(symptomEntry.getId())};
                int count = db.update("symptom_entries",
                        values,
                        whereClause,
                        selectionArgs);
                // Relations are touched only when the entry row was found and updated. An unknown
                // id leaves any existing links as they were.
                if (count > 0) {
                    // All existing links for the entry are removed and rebuilt from the current
                    // list. Example: entry 7 linked to symptoms 1 and 2, updated with symptoms 2
                    // and 3, loses both old rows and then gets (7, 2) and (7, 3).
                    db.delete("entries_symptom_relations",
                            "entry_id = " + symptomEntry.getId(),
                            null);
                    symptomEntry.getSymptoms().forEach(
                            symptom -> createSymptomEntrySymptomRelation(
                                    symptomEntry.getId(),
                                    symptom.getId(),
                                    db)
                    );
                }

                return count > 0;
            }

            @Override
            protected void onPostExecute(Boolean updateSuccess) {
                super.onPostExecute(updateSuccess);
                if (updateSuccess) {
                    callback.onBaseEntryUpdated();
                } else {
                    callback.onUpdateBaseEntryFail();
                }
            }
        }.execute();
    }

    @Override
    public void deleteSymptomEntry(int symptomEntryId, DeleteBaseEntryCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                boolean deletionSuccess = false;
                // The entry row goes first, and its relations are removed only if that delete hit
                // a row. An unknown id therefore changes nothing and reports failure.
                int count = db.delete("symptom_entries",
                        "id = " + symptomEntryId,
                        null);
                if (count > 0) {
                    deletionSuccess = true;
                }
                if (deletionSuccess) {
                    db.delete("entries_symptom_relations",
                            "entry_id = " + symptomEntryId,
                            null);
                }
                return deletionSuccess;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) {
                    callback.onBaseEntryDeleted();
                } else {
                    callback.onDeleteBaseEntryFail();
                }
            }
        }.execute();
    }

    @Override
    public void getAllEntries(int userId, GetAllEntriesCallBack callback) {
        new AsyncTask<Void, Void, List<BaseEntry>>() {

            @Override
            protected List<BaseEntry> doInBackground(Void... voids) {
                // Both lists are built on this worker thread with the same handle, and each entry
                // row triggers further lookups for its medicine, unit or symptoms.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                List<BaseEntry> entries = new ArrayList<>();
                List<BaseEntry> medicineEntries = getAllMedicineEntries(userId, db);
                List<BaseEntry> symptomEntries = getAllSymptomEntries(userId, db);
                // Symptom entries are added before medicine entries. List.sort is stable, so when
                // two date_time values are equal, the symptom entry stays ahead of the medicine
                // entry.
                entries.addAll(symptomEntries);
                entries.addAll(medicineEntries);
                // newest first
                entries.sort((o1, o2) -> -o1.getDateTime().compareTo(o2.getDateTime()));
                return entries;
            }

            @Override
            protected void onPostExecute(List<BaseEntry> entries) {
                super.onPostExecute(entries);
                // Always called, with an empty list when the user has no entries.
                callback.onEntryListLoaded(entries);
            }
        }.execute();

    }

    /**
     * Reads every medicine entry of one user in table order and maps each row through
     * createMedicineEntryFromCursor.
     */
    private List<BaseEntry> getAllMedicineEntries(int userId, SQLiteDatabase db) {
        List<BaseEntry> medicineEntries = new ArrayList<>();
        Cursor cursor = db.query("medicine_entries",
                null,
                "(user_id = " + userId + ")",
                null,
                null,
                null,
                null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // Each row can cause two more queries, first for the medicine and then for the
                // unit, on the same database while this cursor is still open.
                medicineEntries.add(createMedicineEntryFromCursor(cursor, db));
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }
        if (cursor != null) {
            cursor.close();
        }
        return medicineEntries;
    }

    /**
     * Maps the cursor's current row; the caller positions the cursor and closes it. Dose and unit
     * are read only when the medicine lookup succeeds, so an entry stored with medicine_id -1 has
     * neither, even if those columns hold values.
     */
    private MedicineEntry createMedicineEntryFromCursor(Cursor cursor, SQLiteDatabase db) {
        MedicineEntry entry = new MedicineEntry(
                cursor.getInt(cursor.getColumnIndex("id")),
                cursor.getString(cursor.getColumnIndex("date_time")));
        entry.setComment(cursor.getString(
                cursor.getColumnIndex("comment")));
        entry.setUserId(cursor.getInt(
                cursor.getColumnIndex("user_id")));
        Medicine medicine = getMedicineById(
                cursor.getInt(cursor.getColumnIndex("medicine_id")),
                db
        );
        if (medicine != null) {
            entry.setMedicine(medicine);
            entry.setDoze(cursor.getDouble(cursor.getColumnIndex("doze")));
            MUnit unit = getMUnitById(cursor.getInt(cursor.getColumnIndex("unit_id")), db);
            if (unit != null) {
                entry.setmUnit(unit);
            }
        }
        return entry;
    }

    /**
     * Symptom counterpart of getAllMedicineEntries; each row costs one more query to load its
     * linked symptoms.
     */
    private List<BaseEntry> getAllSymptomEntries(int userId, SQLiteDatabase db) {
        List<BaseEntry> symptomEntries = new ArrayList<>();
        Cursor cursor = db.query("symptom_entries",
                null,
                "(user_id = " + userId + ")",
                null,
                null,
                null,
                null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                symptomEntries.add(createSymptomEntryFromCursor(cursor, db));
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }
        if (cursor != null) {
            cursor.close();
        }
        return symptomEntries;
    }

    /**
     * Maps the cursor's current row into a SymptomEntry without moving or closing the cursor.
     * Temperature and linked symptoms are filled in only when found.
     */
    private SymptomEntry createSymptomEntryFromCursor(Cursor cursor, SQLiteDatabase db) {
        SymptomEntry entry = new SymptomEntry(
                cursor.getInt(cursor.getColumnIndex("id")),
                cursor.getString(cursor.getColumnIndex("date_time")));
        entry.setComment(cursor.getString(
                cursor.getColumnIndex("comment")));
        entry.setUserId(cursor.getInt(
                cursor.getColumnIndex("user_id")));
        double degrees = cursor.getDouble(
                cursor.getColumnIndex("degrees"));
        // Degrees of zero or below count as no temperature, which covers the -1 written by
        // updateSymptomEntry. Example: 37.5 is kept, together with its unit, while -1 is skipped.
        if (degrees > 0) {
            int tempUnitValue = cursor.getInt(
                    cursor.getColumnIndex("temperature_unit"));
            // The stored int is compared with each TemperatureUnit's getValue(). If none matches,
            // the entry is left without a temperature even though degrees is positive.
            for (TemperatureUnit unit: TemperatureUnit.values()) {
                if (tempUnitValue == unit.getValue()) {
                    entry.setTemperature(degrees, unit);
                    break;
                }
            }
        }
        // Uses the id just read from this row to load the entry's linked symptoms.
        entry.setSymptoms(getAllSymptomsByEntryId(entry.getId(), db));
        return entry;
    }

    /**
     * Returns the symptoms linked to one entry through an inner join of symptoms and
     * entries_symptom_relations. A relation whose symptom row is gone contributes nothing, and an
     * entry with no links gives an empty list.
     */
    private List<Symptom> getAllSymptomsByEntryId(int entryId,
                                                  SQLiteDatabase db) {
        List<Symptom> symptoms = new ArrayList<>();
        // Only SymptomsTable.id and name are selected, so "id" in the result is the symptom's id,
        // not the relation's. There is no ORDER BY, so the order is whatever SQLite produces for
        // the join.
        Cursor cursor = db.rawQuery("SELECT SymptomsTable.id, name " +
                "FROM symptoms AS SymptomsTable, " +
                "entries_symptom_relations AS EntrySymptomsTable " +
                "WHERE EntrySymptomsTable.entry_id = " + entryId + " " +
                "AND EntrySymptomsTable.symptom_id = SymptomsTable.id", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                symptoms.add(new Symptom(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("name"))
                ));
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }
        if (cursor != null) {
            cursor.close();
        }
        return symptoms;
    }

    /**
     * Unlike getSymptom, there is no not-found callback: onEntryLoaded receives null when nothing
     * matched.
     */
    @Override
    public void getBaseEntry(int entryId, EntryType entryType, GetEntryCallBack callBack) {
        new AsyncTask<Void, Void, BaseEntry>() {

            @Override
            protected BaseEntry doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                return getEntryById(entryId, entryType, db);
            }

            @Override
            protected void onPostExecute(BaseEntry baseEntry) {
                super.onPostExecute(baseEntry);
                callBack.onEntryLoaded(baseEntry);
            }
        }.execute();
    }

    /**
     * Looks the id up only in the table chosen by entryType and maps the row with that table's
     * cursor mapper. It returns null when no row matches, or when entryType is handled by neither
     * case.
     */
    private BaseEntry getEntryById(int entryId,
                                  EntryType entryType,
                                  SQLiteDatabase db) {
        // The same where text serves both branches and is built from the int id.
        String where = "(id = " + entryId + ")";
        switch (entryType) {
            case SYMPTOM: {
                Cursor cursor = db.query("symptom_entries",
                        null,
                        where,
                        null,
                        null,
                        null,
                        null);

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    SymptomEntry entry = createSymptomEntryFromCursor(cursor, db);
                    // The cursor is closed only after mapping, because
                    // createSymptomEntryFromCursor still reads from it while running its own
                    // symptom query.
                    cursor.close();
                    return entry;
                }
                if (cursor != null) {
                    cursor.close();
                }

                // Breaking out leads to the final null return, the not-found result for this type.
                break;
            }
            case MEDICINE: {
                Cursor cursor = db.query("medicine_entries",
                        null,
                        where,
                        null,
                        null,
                        null,
                        null);

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Same pattern as the symptom branch: the row is mapped, including its
                    // medicine and unit lookups, before the cursor is closed.
                    MedicineEntry entry = createMedicineEntryFromCursor(cursor, db);
                    cursor.close();
                    return entry;
                }
                if (cursor != null) {
                    cursor.close();
                }

                break;
            }
        }

        return null;
    }
}
