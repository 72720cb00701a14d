/*
 * Shows one of three lists (symptoms, medicines or measure units) as rows, each holding a name and
 * edit and delete buttons. The constructor that is called fixes the mode, and the mode picks which
 * list and which listener getItemCount and onBindViewHolder read on every later call. When the
 * active list is empty, the adapter reports one row and binds it as a placeholder with the buttons
 * hidden. The replace*Data methods swap the stored list and make RecyclerView rebind every row.
 * Button clicks pass the row's id, plus its name for edits, to the listener of the active mode.
 */
package com.evneren.healthbook.customparameters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.evneren.healthbook.R;
import com.evneren.healthbook.data.model.MUnit;
import com.evneren.healthbook.data.model.Medicine;
import com.evneren.healthbook.data.model.Symptom;

import java.util.List;

public class ParametersRvAdapter extends RecyclerView.Adapter<ParametersRvAdapter.ViewHolder> {

    /**
     * Only the list that matches mode is ever read, and the other two stay null. Each list is
     * stored by reference, so the adapter shows the caller's own list object.
     */
    private List<Symptom> mSymptoms;
    private List<Medicine> mMedicines;
    private List<MUnit> mUnits;
    /**
     * Only the listener for the active mode is set. If it is null, clicks on that row's buttons do
     * nothing.
     */
    private ParametersActivity.SymptomItemListener mSymptomItemListener;
    private ParametersActivity.MedicineItemListener mMedicineItemListener;
    private ParametersActivity.UnitItemListener mUnitsItemListener;
    /**
     * Text for the single placeholder row that is shown when the active list is empty.
     */
    private String noEntriesYetStr;
    /**
     * One of the ParametersActivity MODE_ constants. Any other value makes getItemCount return 0
     * and onBindViewHolder do nothing.
     */
    private int mode;

    /**
     * The active list must not be null, because getItemCount and onBindViewHolder call isEmpty on
     * it. No method changes mode after construction, so a list handed to a replace method for
     * another kind is stored but never shown.
     */
    public ParametersRvAdapter(List<Symptom> symptoms, ParametersActivity.SymptomItemListener itemListener,
                               String noEntriesYetStr) {
        setSymptomsList(symptoms);
        mSymptomItemListener = itemListener;
        mode = ParametersActivity.MODE_SYMPTOMS;
        this.noEntriesYetStr = noEntriesYetStr;
    }

    public ParametersRvAdapter(List<Medicine> medicines, ParametersActivity.MedicineItemListener itemListener,
                               String noEntriesYetStr) {
        setMedicinesList(medicines);
        mMedicineItemListener = itemListener;
        mode = ParametersActivity.MODE_MEDICINES;
        this.noEntriesYetStr = noEntriesYetStr;
    }

    public ParametersRvAdapter(List<MUnit> mUnits, ParametersActivity.UnitItemListener itemListener,
                               String noEntriesYetStr) {
        setMUnitsList(mUnits);
        mUnitsItemListener = itemListener;
        mode = ParametersActivity.MODE_UNITS;
        this.noEntriesYetStr = noEntriesYetStr;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameTv;
        public AppCompatImageButton editButton;
        public AppCompatImageButton deleteButton;

        /**
         * Looks up the three child views once per holder, so that each bind reuses them instead of
         * searching the layout again.
         */
        public ViewHolder(View view) {
            super(view);
            nameTv = view.findViewById(R.id.position_tv);
            deleteButton = view.findViewById(R.id.delete_position_button);
            editButton = view.findViewById(R.id.edit_position_button);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View positionView = inflater.inflate(R.layout.parameter_rv_item, parent, false);
        return new ViewHolder(positionView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        if (mode == ParametersActivity.MODE_SYMPTOMS) {
            // With an empty list, getItemCount returns 1, so position 0 arrives here and becomes
            // the placeholder instead of an index into the list.
            if (mSymptoms.isEmpty()) {
                // Show a message indicating there are no entries yet.
                viewHolder.nameTv.setText(noEntriesYetStr);
                // The buttons are hidden so that the placeholder offers no edit or delete action
                // with no id behind it.
                viewHolder.deleteButton.setVisibility(View.GONE);
                viewHolder.editButton.setVisibility(View.GONE);
            } else {
                final Symptom symptom = mSymptoms.get(position);
                // id and name are copied into finals at bind time for the click listeners. Each
                // bind replaces both listeners, so a recycled holder never reports the item it
                // showed before.
                final int id = symptom.getId();
                final String symptomName = symptom.getName();
                viewHolder.nameTv.setText(symptomName);
                // The buttons are made visible again because a recycled holder may last have shown
                // the placeholder with them GONE.
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                viewHolder.editButton.setVisibility(View.VISIBLE);
                viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mSymptomItemListener != null) {
                            mSymptomItemListener.onEditSymptomClick(id, symptomName);
                        }
                    }
                });
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mSymptomItemListener != null) {
                            mSymptomItemListener.onDeleteSymptomClick(id);
                        }
                    }
                });
            }
        } else if (mode == ParametersActivity.MODE_MEDICINES) {
            // Same placeholder and binding steps as for symptoms, using the medicine list and
            // listener.
            if (mMedicines.isEmpty()) {
                // Show a message indicating there are no entries yet.
                viewHolder.nameTv.setText(noEntriesYetStr);
                viewHolder.deleteButton.setVisibility(View.GONE);
                viewHolder.editButton.setVisibility(View.GONE);
            } else {
                final Medicine medicine = mMedicines.get(position);
                final int id = medicine.getId();
                final String name = medicine.getName();
                viewHolder.nameTv.setText(name);
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                viewHolder.editButton.setVisibility(View.VISIBLE);
                viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mMedicineItemListener != null) {
                            mMedicineItemListener.onEditMedicineClick(id, name);
                        }
                    }
                });
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mMedicineItemListener != null) {
                            mMedicineItemListener.onDeleteMedicineClick(id);
                        }
                    }
                });
            }
        } else if (mode == ParametersActivity.MODE_UNITS) {
            // Same placeholder and binding steps, using the unit list and listener.
            if (mUnits.isEmpty()) {
                // Show a message indicating there are no entries yet.
                viewHolder.nameTv.setText(noEntriesYetStr);
                viewHolder.deleteButton.setVisibility(View.GONE);
                viewHolder.editButton.setVisibility(View.GONE);
            } else {
                final MUnit unit = mUnits.get(position);
                final int id = unit.getId();
                final String name = unit.getName();
                viewHolder.nameTv.setText(name);
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                viewHolder.editButton.setVisibility(View.VISIBLE);
                viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mUnitsItemListener != null) {
                            mUnitsItemListener.onEditUnitClick(id, name);
                        }
                    }
                });
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mUnitsItemListener != null) {
                            mUnitsItemListener.onDeleteUnitClick(id);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Stays 0 if mode matches none of the three constants, so nothing is bound.
        int listSize = 0;
        if (mode == ParametersActivity.MODE_SYMPTOMS) {
            // For example, an empty list gives 1 (the placeholder row), and three symptoms give 3.
            if (mSymptoms.isEmpty()) {
                // If there's no data, we will display a text
                listSize = 1;
            } else {
                listSize = mSymptoms.size();
            }
        } else if (mode == ParametersActivity.MODE_MEDICINES) {
            if (mMedicines.isEmpty()) {
                // If there's no data, we will display a text
                listSize = 1;
            } else {
                listSize = mMedicines.size();
            }
        } else if (mode == ParametersActivity.MODE_UNITS) {
            if (mUnits.size() == 0) {
                // If there's no data, we will display a text
                listSize = 1;
            } else {
                listSize = mUnits.size();
            }
        }
        return listSize;
    }

    public void replaceSymptomsData(List<Symptom> symptoms) {
        setSymptomsList(symptoms);
        // A full rebind is needed because the count can change shape, for example from the single
        // placeholder row to real items.
        notifyDataSetChanged();
    }

    public void replaceMedicinesData(List<Medicine> medicines) {
        setMedicinesList(medicines);
        notifyDataSetChanged();
    }

    public void replaceMUnitsData(List<MUnit> mUnits) {
        setMUnitsList(mUnits);
        notifyDataSetChanged();
    }

    /**
     * Assigns the list without copying it, so later changes the caller makes to the same list show
     * up on the next bind.
     */
    private void setSymptomsList(List<Symptom> symptoms) {
        mSymptoms = symptoms;
    }

    private void setMedicinesList(List<Medicine> medicines) {
        mMedicines = medicines;
    }

    private void setMUnitsList(List<MUnit> mUnits) {
        this.mUnits = mUnits;
    }
}
