/*
 * Defines the contract between the symptoms form screen and its presenter. The presenter receives
 * the save action with the entry time and changes of temperature unit. The view exposes the form's
 * comment, checked symptom ids and degrees, plus setters the presenter uses to fill the
 * temperature pickers, symptom chips and comment, and a way to return to the main screen.
 */
package com.evneren.healthbook.addeditentryinit.symptoms;

import com.evneren.healthbook.BasePresenter;
import com.evneren.healthbook.BaseView;
import com.evneren.healthbook.data.model.Symptom;

import java.time.LocalDateTime;
import java.util.List;

public interface SymptomsContract {

    interface Presenter extends BasePresenter {
        void onFabClicked(LocalDateTime entryDateTime);

        void setFahrenheit(boolean isFahrenheit, double degrees);
    }

    interface View extends BaseView<Presenter> {
        int getAppUserId();

        void setupTemperatureButton();

        void setupTemperatureLayout(int degreesMin, int degreesMax, int degreesValue, int fractionalDegreesValue,
                                    boolean isContentVisible);

        void populateSymptomsChipGroup(List<Symptom> symptomsList);

        void checkSymptom(int symptomId);

        void setComment(String comment);

        String getComment();

        List<Integer> getCheckedSymptomsIds();

        double getDegrees();

        void showEmptyFieldsError();

        void goBackToMainActivity(int resCode);
    }
}
