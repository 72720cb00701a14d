/*
 * Lists one kind of user-defined parameter (symptoms, medicines or measure units, chosen by an int
 * extra) and lets the user add, rename or delete entries. onCreate maps the extra to a mode, a
 * title, an empty-list message and an item listener. It then builds the adapter and starts a
 * ParametersPresenter, which loads the list and calls back into the show methods. Row actions and
 * the add button open EditParameterDialogFragment. The saved name is routed by mode, and by
 * whether an id was given, to the presenter's add or edit call. onDestroy detaches this view from
 * the presenter.
 */
package com.evneren.healthbook.customparameters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evneren.healthbook.R;
import com.evneren.healthbook.data.RepositoryImpl;
import com.evneren.healthbook.data.model.MUnit;
import com.evneren.healthbook.data.model.Medicine;
import com.evneren.healthbook.data.model.Symptom;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class ParametersActivity extends AppCompatActivity implements ParametersContract.View {

    /**
     * The extra stored under this key holds one of the MODE_ constants below, not a list position.
     */
    public static final String EXTRA_ARG_ID = "positions";
    /**
     * These values are shared with the dialog and the presenter; each selects which kind of entry
     * is listed and edited.
     */
    public static final int MODE_SYMPTOMS = 1;
    public static final int MODE_MEDICINES = 2;
    public static final int MODE_UNITS = 3;

    /**
     * Stays -1 when the extra is missing or unknown; no adapter is created then, and the presenter
     * loads nothing.
     */
    private int mMode = -1;

    private RecyclerView recyclerView;

    private ParametersRvAdapter mParametersRvAdapter;

    private ParametersContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parameters);

        Toolbar toolbar = findViewById(R.id.toolbar_parameters);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        Intent intent = getIntent();
        // -1 is returned when the extra is absent, and it falls through every branch below.
        int modePosition = intent.getIntExtra(EXTRA_ARG_ID, -1);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (modePosition == MODE_SYMPTOMS) {
                actionBar.setTitle(R.string.symptoms);
            } else if (modePosition == MODE_MEDICINES) {
                actionBar.setTitle(R.string.medicines);
            } else if (modePosition == MODE_UNITS) {
                actionBar.setTitle(R.string.measure_units);
            }
        }

        FloatingActionButton fab = findViewById(R.id.parameters_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 marks a new entry for showEditParameterDialog; the empty name leaves the
                // dialog field blank.
                showEditParameterDialog(-1, "");
            }
        });

        recyclerView = findViewById(R.id.parameters_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        RepositoryImpl repository = RepositoryImpl.getInstance(ParametersActivity.this);

        if (modePosition == MODE_SYMPTOMS) {
            mMode = MODE_SYMPTOMS;
            mParametersRvAdapter = new ParametersRvAdapter(new ArrayList<Symptom>(), symptomItemListener,
                    getString(R.string.press_plus_to_add_new_symptom));
        } else if (modePosition == MODE_MEDICINES) {
            mMode = MODE_MEDICINES;
            mParametersRvAdapter = new ParametersRvAdapter(new ArrayList<Medicine>(), medicineItemListener,
                    getString(R.string.press_plus_to_add_new_medicine));
        } else if (modePosition == MODE_UNITS) {
            mMode = MODE_UNITS;
            mParametersRvAdapter = new ParametersRvAdapter(new ArrayList<MUnit>(), unitItemListener,
                    getString(R.string.press_plus_to_add_new_unit));
        }

        // With an unknown mode mParametersRvAdapter is still null here, so the list gets no
        // adapter.
        recyclerView.setAdapter(mParametersRvAdapter);

        // The adapter is set before the presenter starts, so any list that subscribe delivers has
        // an adapter to fill.
        mPresenter = new ParametersPresenter(mMode, repository, this);
        mPresenter.subscribe();
    }

    @Override
    protected void onDestroy() {
        // unsubscribe clears the presenter's view, so repository callbacks that arrive after this
        // point skip the view update.
        if (mPresenter != null) {
            mPresenter.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void showSymptoms(List<Symptom> symptoms) {
        // Re-attaches the adapter if the list has none; all three show methods fill the same
        // adapter through its replace methods.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(mParametersRvAdapter);
        }
        mParametersRvAdapter.replaceSymptomsData(symptoms);
    }

    @Override
    public void showMedicines(List<Medicine> medicines) {
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(mParametersRvAdapter);
        }
        mParametersRvAdapter.replaceMedicinesData(medicines);
    }

    @Override
    public void showMUnits(List<MUnit> units) {
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(mParametersRvAdapter);
        }
        mParametersRvAdapter.replaceMUnitsData(units);
    }

    /**
     * Each of the three listeners sends a delete straight to the presenter without asking the
     * user, and opens the dialog for an edit with the row's id and current name.
     */
    private SymptomItemListener symptomItemListener = new SymptomItemListener() {

        @Override
        public void onDeleteSymptomClick(int paramId) {
            mPresenter.deleteSymptom(paramId);
        }

        @Override
        public void onEditSymptomClick(int paramId, String paramName) {
            showEditParameterDialog(paramId, paramName);
        }
    };

    private MedicineItemListener medicineItemListener = new MedicineItemListener() {

        @Override
        public void onDeleteMedicineClick(int paramId) {
            mPresenter.deleteMedicine(paramId);
        }

        @Override
        public void onEditMedicineClick(int paramId, String paramName) {
            showEditParameterDialog(paramId, paramName);
        }
    };

    private UnitItemListener unitItemListener = new UnitItemListener() {

        @Override
        public void onDeleteUnitClick(int paramId) {
            mPresenter.deleteMUnit(paramId);
        }

        @Override
        public void onEditUnitClick(int paramId, String name) {
            showEditParameterDialog(paramId, name);
        }
    };

    // paramId == -1 means a new parameter is added instead of edited
    private void showEditParameterDialog(final int paramId, String name) {
        // The saved name is routed when the user taps save, using mMode and the captured paramId.
        // For example, in MODE_MEDICINES with paramId 7, saving "Ibuprofen" calls editMedicine(7,
        // "Ibuprofen"); with -1 it calls addMedicine("Ibuprofen"). The tag names the dialog in the
        // fragment manager.
        EditParameterDialogFragment.newInstance(mMode, new EditParameterDialogFragment.EditParameterDialogListener() {

                    @Override
                    public void editParameter(String paramName) {
                        if (mMode == MODE_SYMPTOMS) {
                            if (paramId != -1) {
                                mPresenter.editSymptom(paramId, paramName);
                            } else {
                                mPresenter.addSymptom(paramName);
                            }
                        } else if (mMode == MODE_MEDICINES) {
                            if (paramId != -1) {
                                mPresenter.editMedicine(paramId, paramName);
                            } else {
                                mPresenter.addMedicine(paramName);
                            }
                        } else if (mMode == MODE_UNITS) {
                            if (paramId != -1) {
                                mPresenter.editMUnit(paramId, paramName);
                            } else {
                                mPresenter.addMUnit(paramName);
                            }
                        }
                    }
                }, name)
                .show(getSupportFragmentManager(), "EditParameterDialogFragment");
    }

    /**
     * Passed to ParametersRvAdapter in symptom mode; delete takes the row's id, and edit also
     * takes the current name that prefills the dialog.
     */
    public interface SymptomItemListener {
        void onDeleteSymptomClick(int paramId);

        void onEditSymptomClick(int paramId, String name);

    }

    /**
     * Medicine-mode counterpart, wired to deleteMedicine and to the edit dialog.
     */
    public interface MedicineItemListener {
        void onDeleteMedicineClick(int paramId);

        void onEditMedicineClick(int paramId, String name);

    }

    /**
     * Measure-unit counterpart, wired to deleteMUnit and to the edit dialog.
     */
    public interface UnitItemListener {
        void onDeleteUnitClick(int paramId);

        void onEditUnitClick(int paramId, String name);
    }
}
