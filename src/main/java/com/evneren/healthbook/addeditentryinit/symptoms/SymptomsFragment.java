/*
 * Shows the symptoms form: a switch that reveals integer and tenths temperature pickers, a unit
 * button, a chip group of symptoms and a comment field. onCreate reads the stored unit flag and
 * the user id, and onCreateView binds the widgets. Then onViewCreated calls the presenter's
 * subscribe, which calls back into the setup methods here, so setPresenter must run before the
 * view is created. Unit changes are written to PersistentStorage under "is_fahrenheit" and passed
 * to the presenter, which converts the picker values. Edit-symptoms clicks and the request to
 * leave go to the host activity through OnFragmentInteractionListener.
 */
package com.evneren.healthbook.addeditentryinit.symptoms;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evneren.healthbook.R;
import com.evneren.healthbook.data.PersistentStorage;
import com.evneren.healthbook.data.model.Symptom;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SymptomsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SymptomsFragment extends Fragment implements
        SymptomsContract.View, View.OnClickListener, View.OnFocusChangeListener {

    private static final String ARG_PARAM1 = "param1";

    private AppCompatImageButton temperatureButton;
    private View temperatureLayout;
    private ChipGroup symptomsChips;
    private TextInputEditText commentEt;

    private SymptomsContract.Presenter mPresenter;
    private OnFragmentInteractionListener mActivityListener;
    private NumberPicker integerDegreesPicker;
    private NumberPicker fractionalDegreesPicker;
    private SwitchCompat temperatureSwitch;
    private Context mContext;
    private PersistentStorage mStorage;
    /**
     * Unit currently shown on the pickers. It is loaded from storage in onCreate and flipped only
     * by the unit dialog, which writes the stored property at the same moment so both stay equal.
     */
    private boolean isFahrenheit;
    /**
     * Taken from the "current_user_id" argument; stays 0 when the fragment has no arguments
     * bundle.
     */
    private int mUserId;

    public SymptomsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SymptomsFragment.
     */
    public static SymptomsFragment newInstance(String param1, int currentUserId) {
        SymptomsFragment fragment = new SymptomsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        // This key is the one onCreate reads back. Arguments are kept by the fragment across
        // recreation, so the user id survives it.
        args.putInt("current_user_id", currentUserId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        mStorage = PersistentStorage.getInstance(mContext);
        // Read before any view exists because setupTemperatureButton and the unit dialog both
        // branch on this flag.
        isFahrenheit = mStorage.getBooleanProperty("is_fahrenheit");
        if (getArguments() != null) {
            mUserId = getArguments().getInt("current_user_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_symptoms, container, false);

        // Tapping the empty background is routed to onClick, which clears the comment's focus;
        // that fires onFocusChange and hides the keyboard.
        view.findViewById(R.id.layout_symptoms).setOnClickListener(this);

        temperatureLayout = view.findViewById(R.id.temperature_layout);
        temperatureSwitch = view.findViewById(R.id.temperature_switch);
        temperatureButton =  view.findViewById(R.id.temp_type_button);
        integerDegreesPicker =  view.findViewById(R.id.integer_degrees_picker);
        fractionalDegreesPicker =  view.findViewById(R.id.fractional_degrees_picker);

        symptomsChips =  view.findViewById(R.id.symptoms_chip_group);

        view.findViewById(R.id.edit_symptoms_button).setOnClickListener(this);

        commentEt = view.findViewById(R.id.symptoms_comment_et);
        // Registers onFocusChange, the only place the keyboard is hidden.
        commentEt.setOnFocusChangeListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // subscribe immediately calls setupTemperatureLayout, populateSymptomsChipGroup and
        // others, so it must run after onCreateView has bound the widgets. It also needs
        // mPresenter, which must already have been injected through setPresenter.
        mPresenter.subscribe();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mActivityListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivityListener = null;
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            // Lets the presenter drop its references to this view and to the repository.
            mPresenter.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_symptoms:
                // Only clears focus when the comment has it, so taps elsewhere do nothing.
                if (commentEt.hasFocus()) {
                    commentEt.clearFocus();
                }
                break;
            case R.id.edit_symptoms_button:
                if (mActivityListener != null) {
                    // Ignored when the host activity does not implement the listener.
                    mActivityListener.showSymptoms();
                }
                break;
        }
    }

    @Override
    public int getAppUserId() {
        return mUserId;
    }

    @Override
    public void setupTemperatureButton() {
        if (isFahrenheit) {
            temperatureButton.setImageResource(R.drawable.ic_fahrenheit_40dp);
        } else {
            temperatureButton.setImageResource(R.drawable.ic_celsius_40dp);
        }

        temperatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // Preselects index 1 for Fahrenheit and 0 for Celsius; no item listener is given,
                // so a choice only takes effect when OK is pressed.
                builder.setSingleChoiceItems(R.array.temperature_units, isFahrenheit ? 1 : 0, null);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alert = (AlertDialog) dialog;
                        // Index 0 is handled as Celsius and 1 as Fahrenheit, matching the
                        // preselection above.
                        int selectedPosition = alert.getListView().getCheckedItemPosition();
                        switch (selectedPosition) {
                            case 0:
                                // Acts only when the unit really changes, so confirming the
                                // current unit leaves the pickers untouched.
                                if (isFahrenheit) {
                                    mStorage.addBooleanProperty("is_fahrenheit", false);
                                    isFahrenheit = false;
                                    // Reads the pickers in the old unit, e.g. 98 and 6 give 98.6,
                                    // and passes that with the new unit so the presenter converts
                                    // it and resets the pickers. This happens even when the
                                    // temperature switch is off.
                                    double currentDegrees = integerDegreesPicker.getValue() + (fractionalDegreesPicker.getValue() / 10.0);
                                    mPresenter.setFahrenheit(isFahrenheit, currentDegrees);
                                    temperatureButton.setImageResource(R.drawable.ic_celsius_40dp);
                                }
                                break;
                            case 1:
                                if (!isFahrenheit) {
                                    mStorage.addBooleanProperty("is_fahrenheit", true);
                                    isFahrenheit = true;
                                    double currentDegrees = integerDegreesPicker.getValue() + (fractionalDegreesPicker.getValue() / 10.0);
                                    mPresenter.setFahrenheit(isFahrenheit, currentDegrees);
                                    temperatureButton.setImageResource(R.drawable.ic_fahrenheit_40dp);
                                }
                                break;
                        }
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public void setupTemperatureLayout(int degreesMin, int degreesMax, int degreesValue,
                                       int fractionalDegreesValue, boolean isContentVisible) {
        // Installed before the setChecked call below so that a programmatic check also shows the
        // layout; each call replaces the previous listener.
        temperatureSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> temperatureLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE));

        // Only ever turns the switch on. With isContentVisible false the current state is kept, so
        // a unit change does not hide a temperature the user already enabled.
        if (!temperatureSwitch.isChecked() && isContentVisible) {
            temperatureSwitch.setChecked(true);
        }

        // Range and value arrive from the presenter already in the current unit, e.g. 35 to 44
        // with 37 for Celsius.
        integerDegreesPicker.setMinValue(degreesMin);
        integerDegreesPicker.setMaxValue(degreesMax);
        integerDegreesPicker.setValue(degreesValue);
        // The tenths picker always spans 0 to 9, so a reading is integer + tenths / 10.
        fractionalDegreesPicker.setMinValue(0);
        fractionalDegreesPicker.setMaxValue(9);
        fractionalDegreesPicker.setValue(fractionalDegreesValue);
    }

    @Override
    public void populateSymptomsChipGroup(List<Symptom> symptomsList) {
        // Cleared first so that repeated calls do not duplicate chips.
        symptomsChips.removeAllViews();
        for (Symptom symptom : symptomsList) {
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.custom_choice_chip, symptomsChips, false);
            chip.setText(symptom.getName());
            // The chip's view id is the symptom id, which lets checkSymptom and
            // getCheckedSymptomsIds map chips back to symptoms; ids must therefore be unique
            // within the group.
            chip.setId(symptom.getId());
            chip.setCheckedIcon(ContextCompat.getDrawable(symptomsChips.getContext(), R.drawable.ic_done_secondary_24dp));
            chip.setEnabled(true);
            chip.setCheckable(true);
            chip.setClickable(true);
            chip.setFocusable(true);
            symptomsChips.addView(chip);
        }
    }

    @Override
    public void checkSymptom(int symptomId) {
        // Selects the chip whose view id was set to this symptom id in populateSymptomsChipGroup.
        symptomsChips.check(symptomId);
    }

    @Override
    public void setComment(String comment) {
        // A null or empty comment leaves whatever text the field already holds.
        if (comment != null && !comment.isEmpty()) {
            commentEt.setText(comment);
        }
    }

    @Override
    public String getComment() {
        // Trimmed, so a comment of only spaces becomes "", which the presenter counts as an empty
        // field.
        return commentEt.getText() != null ? commentEt.getText().toString().trim() : "";
    }

    @Override
    public List<Integer> getCheckedSymptomsIds() {
        List<Integer> checkedSymptomsIds = new ArrayList<>();
        if (symptomsChips.getChildCount() > 0) {
            for (int i = 0; i < symptomsChips.getChildCount(); i++) {
                // The cast assumes the group holds only chips added by populateSymptomsChipGroup.
                Chip symptomChip = (Chip) symptomsChips.getChildAt(i);
                if (symptomChip.isChecked()) {
                    checkedSymptomsIds.add(symptomChip.getId());
                }
            }
        }
        return checkedSymptomsIds;
    }

    @Override
    public double getDegrees() {
        if (temperatureSwitch.isChecked()) {
            return integerDegreesPicker.getValue() + fractionalDegreesPicker.getValue() / 10.0;
        } else {
            // -1 means no temperature. The presenter treats any value of 0 or below as absent, so
            // a switched-off temperature never reaches the saved entry.
            return -1;
        }
    }

    @Override
    public void showEmptyFieldsError() {
        // requireNonNull throws if this is called while the fragment has no view.
        Snackbar.make(Objects.requireNonNull(getView()), getString(R.string.error_empty_form_str), Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    @Override
    public void goBackToMainActivity(int resCode) {
        mActivityListener.goBackToMainActivity(resCode);
    }

    @Override
    public void setPresenter(SymptomsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The keyboard is hidden when the comment field loses focus.
        if (!hasFocus) {
            // Uses the window token of the field that lost focus to close the keyboard.
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called when the edit-symptoms button is pressed.
         */
        void showSymptoms();
        /**
         * Receives the result code the presenter passes after a successful save or update.
         */
        void goBackToMainActivity(int resCode);
    }
}
