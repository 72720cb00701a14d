/*
 * Holds shared constant values: a sentinel for missing numbers, the table and column names used to
 * build the database schema, and string keys for stored settings. Neither the outer class nor its
 * nested classes hold any state.
 */
package com.evneren.healthbook.data;

public final class Constants {

    /**
     * Returned by PersistentStorage.getIntProperty when a key has no stored value.
     */
    public static final int NO_DATA = -1;


    private Constants() {
        // this class is not publicly instantiable
    }

    /**
     * DatabaseHelper puts these strings straight into its CREATE TABLE statements, so changing a
     * value renames that table or column in newly created databases.
     */
    public static final class DbConstantNames {
        public static final String USERS_TABLE_NAME = "users";
        public static final String SYMPTOMS_TABLE_NAME = "symptoms";
        public static final String MEDICINES_TABLE_NAME = "medicines";
        public static final String MEASURE_UNITS_TABLE_NAME = "measure_units";
        public static final String MEDICINE_ENTRIES_TABLE_NAME = "medicine_entries";
        public static final String SYMPTOM_ENTRIES_TABLE_NAME = "symptom_entries";
        public static final String SYMPTOM_ENTRY_SYMPTOM_RELATION_TABLE_NAME = "entries_symptom_relations";
        public static final String ENTRY_ID = "entry_id";
        public static final String SYMPTOM_ID = "symptom_id";
        public static final String MEDICINE_ID = "medicine_id";
        public static final String UNIT_ID = "unit_id";

        public static final String USER_ID = "user_id";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String DATE_TIME = "date_time";
        public static final String COMMENT = "comment";
        public static final String DOZE = "doze";
        public static final String DEGREES = "degrees";
        /**
         * The column this names is temperature_unit, without an _id suffix.
         */
        public static final String TEMPERATURE_UNIT_ID = "temperature_unit";
    }

    /**
     * Key strings for stored settings, gathered here so that each key is spelled the same way
     * wherever it is used.
     */
    public static final class PreferencesNames {
        public static final String CURRENT_USER_INDEX = "current_user_index";
        public static final String IS_FAHRENHEIT = "is_fahrenheit";
        public static final String USE_COUNT = "use_count";
        public static final String INSTALLATION_DATE = "installation_date";
        public static final String GOT_RATE_RESPONSE = "got_rate_response";
        public static final String IS_PRO = "is_pro";
        public static final String IS_PRO_JUST_UPDATED = "is_pro_just_updated";
    }
}
