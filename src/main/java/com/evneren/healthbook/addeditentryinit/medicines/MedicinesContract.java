/*
 * Defines the two halves of the medicine-entry screen: a passive view that shows lists,
 * selections, dose and comment and hands them back through getters, and a presenter that loads
 * data on subscribe and turns the view's current values into a saved entry when the action button
 * is pressed.
 */
package com.evneren.healthbook.addeditentryinit.medicines;

import com.evneren.healthbook.BasePresenter;
import com.evneren.healthbook.BaseView;
import com.evneren.healthbook.data.model.MUnit;
import com.evneren.healthbook.data.model.Medicine;

import java.time.LocalDateTime;
import java.util.List;

public interface MedicinesContract {

    interface View extends BaseView<Presenter> {
        int getAppUserId();

        void populateMedicinesChipGroup(List<Medicine> medicines);

        void checkMedicineChip(int medicineId);

        void populateMUnitsChipGroup(List<MUnit> mUnits);

        void showMUnitName(String mUnitName);

        void setComment(String comment);

        void checkMUnit(int mUnitId);

        /**
         * The returned id is the checked chip's id, which the fragment sets to the medicine's own
         * id.
         */
        int getChosenMedicineId();

        int getChosenMUnitId();

        String getComment();

        /**
         * 0 stands for a blank or unreadable dose and is treated by the presenter as no dose
         * given.
         */
        double getDose();

        void setDose(double dose);

        void showEmptyFieldsError();

        void goBackToMainActivity(int result);

    }

    interface Presenter extends BasePresenter {

        void onFabClicked(LocalDateTime dateTime);

        void getMUnitNameToShow(int mUnitId);
    }
}
