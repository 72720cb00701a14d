/*
 * Shows a one-field dialog for adding or renaming a symptom, medicine or measure unit. The field's
 * hint is chosen by mode, and the field is prefilled with the current name. The save handler is
 * attached only after the dialog is shown, so it can reject blank input with an error and keep the
 * dialog open. A non-blank trimmed name goes to the listener and then the dialog closes. All state
 * is set by newInstance directly on the fields, not through fragment arguments.
 */
package com.evneren.healthbook.customparameters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.evneren.healthbook.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class EditParameterDialogFragment extends AppCompatDialogFragment {

    /**
     * -1 matches none of the mode constants, so the hint is left unset.
     */
    private int mMode = -1;
    private String nameToEdit;
    private EditParameterDialogListener mListener;
    private AlertDialog mDialog;
    private TextInputEditText textInputEditText;
    private TextInputLayout textInputLayout;


    public interface EditParameterDialogListener {
        void editParameter(String parameterName);
    }

    /**
     * For a new entry the caller passes an empty name, so the field starts blank; mode is one of
     * the ParametersActivity MODE_ constants.
     */
    public static EditParameterDialogFragment newInstance(int mode, EditParameterDialogListener listener,
                                                          String name) {
        EditParameterDialogFragment fragment = new EditParameterDialogFragment();
        fragment.mListener = listener;
        fragment.nameToEdit = name;
        fragment.mMode = mode;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only newInstance sets the listener, so a fragment that the system recreates, e.g. on
        // rotation, has none and closes instead of failing on save.
        if (mListener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No parent is given because the AlertDialog supplies the container for the view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.edit_parameter_dialog_layout, null);
        textInputLayout = view.findViewById(R.id.edit_parameter_text_input);
        textInputEditText = view.findViewById(R.id.edit_parameter_et);

        if (mMode == ParametersActivity.MODE_SYMPTOMS) {
            textInputLayout.setHint(getString(R.string.symptom));
        } else if (mMode == ParametersActivity.MODE_MEDICINES) {
            textInputLayout.setHint(getString(R.string.medicine));
        } else if (mMode == ParametersActivity.MODE_UNITS) {
            textInputLayout.setHint(getString(R.string.measure_unit));
        }

        // A null name also leaves the field empty.
        textInputEditText.setText(nameToEdit);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling closes the dialog without calling the listener, so nothing is saved.
                getDialog().cancel();
            }
        });
        // The null listener only makes the button appear; the real handler replaces the default
        // click behaviour in onShow.
        builder.setPositiveButton(R.string.save, null);
        mDialog = builder.create();
        // The positive button listener is set here so the dialog stays open on empty input
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the button only once the dialog is shown, which is why this
                // runs inside the OnShowListener.
                mDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Trimming turns "  Aspirin " into "Aspirin", and turns
                                // whitespace-only input into an empty string that is rejected
                                // below.
                                String paramName = textInputEditText.getText().toString().trim();
                                if (paramName.isEmpty()) {
                                    textInputLayout.setError(getResources().getString(R.string.required_field));
                                } else {
                                    // The listener is called before dismiss, so the name reaches
                                    // the caller even though the dialog closes right after.
                                    mListener.editParameter(paramName);
                                    mDialog.dismiss();
                                }
                            }
                        });
            }
        });

        return mDialog;
    }
}
