/*
 * Defines the two sides of the parameters screen: a view that shows the full list for one kind of
 * entry, and a presenter that adds entries by name and renames or deletes them by id.
 */
package com.evneren.healthbook.customparameters;

import com.evneren.healthbook.BasePresenter;
import com.evneren.healthbook.data.model.MUnit;
import com.evneren.healthbook.data.model.Medicine;
import com.evneren.healthbook.data.model.Symptom;

import java.util.List;

public interface ParametersContract {

    interface View {

        void showSymptoms(List<Symptom> symptoms);

        void showMedicines(List<Medicine> medicines);

        void showMUnits(List<MUnit> units);

    }

    /**
     * Lifecycle comes from BasePresenter: ParametersActivity calls subscribe in onCreate and
     * unsubscribe in onDestroy.
     */
    interface Presenter extends BasePresenter {

        void addSymptom(String name);

        void editSymptom(int id, String name);

        void deleteSymptom(int id);

        void addMedicine(String name);

        void editMedicine(int id, String name);

        void deleteMedicine(int id);

        void addMUnit(String name);

        void editMUnit(int id, String name);

        void deleteMUnit(int id);

    }
}
