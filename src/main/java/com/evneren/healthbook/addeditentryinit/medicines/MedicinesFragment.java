/*
 * Shows a form for one medicine entry: a single-choice chip group of medicines, a dose field, a
 * chip group of measurement units with a label naming the chosen unit, and a comment field. Each
 * chip's view id is set to the id of the medicine or unit it shows, so selecting a chip by id and
 * reading the checked id map straight onto the data the presenter holds. The presenter must be set
 * through setPresenter before the view is created, because onViewCreated subscribes it and the
 * chip listeners call into it. Navigation and the final result go to the host activity through
 * OnFragmentInteractionListener.
 */
package com.evneren.healthbook.addeditentryinit.medicines;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evneren.healthbook.R;
import com.evneren.healthbook.data.model.MUnit;
import com.evneren.healthbook.data.model.Medicine;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.List;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MedicinesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MedicinesFragment extends Fragment implements MedicinesContract.View,
        View.OnClickListener,
        View.OnFocusChangeListener {
    private static final String ARG_PARAM1 = "param1";

    /**
     * Set from outside by the presenter's constructor; subscribed in onViewCreated and
     * unsubscribed in onDestroy.
     */
    private MedicinesContract.Presenter mPresenter;

    /**
     * Null until attached to a host that implements the interface, and cleared again on detach.
     */
    private OnFragmentInteractionListener mActivityListener;
    /**
     * Stays 0 when the fragment was built without arguments.
     */
    private int mUserId;

    // Views
    private ChipGroup medicinesChips;
    private View doseLayout;
    private TextInputEditText doseEt;
    private TextView unitsTv;
    private ChipGroup unitsChipGroup;
    private TextInputEditText commentEt;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MedicinesFragment.
     */
    public static MedicinesFragment newInstance(String param1, int currentUserId) {
        MedicinesFragment fragment = new MedicinesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        // onCreate reads the user id back under this same key.
        args.putInt("current_user_id", currentUserId);
        fragment.setArguments(args);
        return fragment;
    }

    public MedicinesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserId = getArguments().getInt("current_user_id");
        }
    }

    /**
     * Wires click and focus listeners while looking up the views, so every field used by the other
     * methods is assigned here before the presenter is subscribed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_medicines, container, false);
        // Clicks on the background layout clear focus from the text fields in onClick.
        root.findViewById(R.id.layout_medicines).setOnClickListener(this);
        root.findViewById(R.id.edit_medicines_button).setOnClickListener(this);
        doseLayout = root.findViewById(R.id.dose_layout);
        doseEt = root.findViewById(R.id.dose_input_et);
        doseEt.setOnFocusChangeListener(this);
        root.findViewById(R.id.edit_units_button).setOnClickListener(this);
        medicinesChips = root.findViewById(R.id.medicines_chip_group);
        // add chip click listener needed for chip group single selection case
        medicinesChips.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // View.NO_ID means the single-selection group has no chip checked, so there is no
                // medicine to dose.
                if (checkedId == View.NO_ID) {
                    // no chips is selected and shouldn't be shown dose container in this case
                    doseLayout.setVisibility(View.GONE);
                } else {
                    doseLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        unitsTv = root.findViewById(R.id.units_tv);
        unitsChipGroup = root.findViewById(R.id.units_chip_group);
        // Whenever the unit selection changes, the presenter is asked for the matching unit name.
        // With nothing checked the id is View.NO_ID (-1), no unit matches, and the label is set to
        // an empty string.
        unitsChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                if (mPresenter != null) {
                    mPresenter.getMUnitNameToShow(group.getCheckedChipId());
                }
            }
        });
        commentEt = root.findViewById(R.id.medicines_comment_et);
        commentEt.setOnFocusChangeListener(this);
        return root;
    }

    /**
     * Subscribing here, after onCreateView has assigned all views, lets the presenter's callbacks
     * fill the chip groups and fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter.subscribe();
    }

    /**
     * The listener is only stored when the host implements it; otherwise the edit buttons do
     * nothing.
     */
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

    /**
     * Unsubscribing first drops the presenter's references to this view before the fragment goes
     * away.
     */
    @Override
    public void onDestroy() {
        if (mPresenter != null){
            mPresenter.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public int getAppUserId() {
        return mUserId;
    }

    /**
     * Clearing the group first makes a repeated call replace the chips instead of adding
     * duplicates.
     */
    @Override
    public void populateMedicinesChipGroup(List<Medicine> medicines) {
        medicinesChips.removeAllViews();
        for (Medicine medicine : medicines) {
            // Inflating with the group as parent but attachToRoot false gives the chip the right
            // layout params; it is then added explicitly at the end of the loop.
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.custom_choice_chip,
                    medicinesChips, false);
            chip.setText(medicine.getName());
            // Using the medicine id as the view id is what lets checkMedicineChip and
            // getChosenMedicineId work with medicine ids directly.
            chip.setId(medicine.getId());
            Drawable drawable = ContextCompat.getDrawable(medicinesChips.getContext(), R.drawable.ic_done_secondary_24dp);
            chip.setCheckedIcon(drawable);
            chip.setEnabled(true);
            chip.setCheckable(true);
            medicinesChips.addView(chip);
        }
    }

    @Override
    public void checkMedicineChip(int medicineId) {
        medicinesChips.check(medicineId);
    }

    /**
     * Same building steps as the medicine chips, so checkMUnit and getChosenMUnitId also work with
     * unit ids directly.
     */
    @Override
    public void populateMUnitsChipGroup(List<MUnit> mUnits) {
        unitsChipGroup.removeAllViews();
        for (MUnit mUnit : mUnits) {
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.custom_choice_chip,
                    unitsChipGroup, false);
            chip.setText(mUnit.getName());
            chip.setId(mUnit.getId());
            Drawable drawable = ContextCompat.getDrawable(unitsChipGroup.getContext(), R.drawable.ic_done_secondary_24dp);
            chip.setCheckedIcon(drawable);
            chip.setEnabled(true);
            chip.setCheckable(true);
            unitsChipGroup.addView(chip);
        }
    }

    @Override
    public void showMUnitName(String mUnitName) {
        unitsTv.setText(mUnitName);
    }

    /**
     * A null or empty comment leaves whatever text is already in the field.
     */
    @Override
    public void setComment(String comment) {
        if (comment != null && !comment.isEmpty()) {
            commentEt.setText(comment);
        }
    }

    /**
     * Surrounding whitespace is dropped, so "  after meal " comes back as "after meal" and a field
     * of only spaces comes back empty.
     */
    @Override
    public String getComment() {
        if (commentEt.getText() != null) {
            return commentEt.getText().toString().trim();
        } else {
            return "";
        }
    }

    @Override
    public void checkMUnit(int mUnitId) {
        unitsChipGroup.check(mUnitId);
    }

    @Override
    public int getChosenMedicineId() {
        return medicinesChips.getCheckedChipId();
    }

    @Override
    public int getChosenMUnitId() {
        return unitsChipGroup.getCheckedChipId();
    }

    /**
     * Empty text throws NumberFormatException and falls back to 0, as does text like "abc"; "2.5"
     * gives 2.5.
     */
    @Override
    public double getDose() {
        try {
            return Double.parseDouble(doseEt.getText().toString().trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The value is written in Java's double form, so a dose of 2 shows as "2.0".
     */
    @Override
    public void setDose(double dose) {
        doseEt.setText(String.valueOf(dose));
    }

    /**
     * Objects.requireNonNull makes this throw if the fragment has no view yet.
     */
    @Override
    public void showEmptyFieldsError() {
        Snackbar.make(Objects.requireNonNull(getView()), getString(R.string.error_empty_form_str),
                Snackbar.LENGTH_LONG).setAction("Action", null).show();
    }

    /**
     * Needs an attached host that implements OnFragmentInteractionListener.
     */
    @Override
    public void goBackToMainActivity(int result) {
        mActivityListener.goBackToMainActivity(result);
    }

    @Override
    public void setPresenter(MedicinesContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * The two edit buttons hand navigation to the host activity; the background click only moves
     * focus.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_medicines_button:
                if (mActivityListener != null) {
                    mActivityListener.showMedicines();
                }
                break;
            case R.id.edit_units_button:
                if (mActivityListener != null) {
                    mActivityListener.showUnits();
                }
                break;
            // Clearing focus here fires onFocusChange with hasFocus false, which hides the
            // keyboard.
            case R.id.layout_medicines:
                // when clicking anywhere on the fragment should clear comment EditText (if it has
                // focus) and dose EditText (it shouldn't have focus, but press on EditText cause
                // its focus and we must revoke it by this clear)
                if (commentEt.hasFocus()) {
                    commentEt.clearFocus();
                }
                if (doseEt.hasFocus()) {
                    doseEt.clearFocus();
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Hides the keyboard when either field loses focus. This needs the fragment to be
        // attached to an activity.
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the token of the field that just lost focus; flag 0 requests no special hiding
            // behaviour.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Implemented by the hosting activity: the two show methods are called from the edit buttons,
     * and goBackToMainActivity receives the result code passed down from the presenter after a
     * save or update.
     */
    public interface OnFragmentInteractionListener {
        void showUnits();

        void showMedicines();

        void goBackToMainActivity(int result);
    }
}
