/*
 * Builds the about dialog from the dialog_app_about layout: it shows the version text and a free
 * or paid label, makes three text views follow their links, and adds an OK button. When
 * MainActivity.isPro is false it also adds a remove-ads button that calls the listener given to
 * newInstance. The listener exists only in a field set by that factory, so the fragment must be
 * created through newInstance for that button to have a target.
 */
package com.evneren.healthbook;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

public class AppAboutsDialogFragment extends AppCompatDialogFragment {

    private AppAboutsDialogListener mListener;

    /**
     * Factory that stores the listener in the field; the remove-ads handler calls it, so a
     * fragment built any other way has no listener for that button.
     */
    public static AppAboutsDialogFragment newInstance(AppAboutsDialogListener listener) {
        AppAboutsDialogFragment fragment = new AppAboutsDialogFragment();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with no parent because the AlertDialog takes the view through setView and lays
        // it out itself.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_app_about, null);
        TextView appVersionTv = layout.findViewById(R.id.app_version_tv);
        // Joins app_version_str, a space, app_version_name and a trailing space into one label.
        String version = getResources().getString(R.string.app_version_str) + " " + getResources().getString(R.string.app_version_name) + " ";
        appVersionTv.setText(version);

        TextView freePaidVersionTv = layout.findViewById(R.id.free_paid_version_tv);
        // The static flag is read once, so the label and the choice of whether to add the
        // remove-ads button below always agree.
        boolean isPro = MainActivity.isPro;
        if (isPro) {
            freePaidVersionTv.setText(R.string.paid_version);
        } else {
            freePaidVersionTv.setText(R.string.free_version);
        }

        TextView icons_text_1 = layout.findViewById(R.id.icons_text_1);
        // LinkMovementMethod makes the links inside this text respond to taps; each of the three
        // views needs its own call.
        icons_text_1.setMovementMethod(LinkMovementMethod.getInstance());

        TextView icons_text_2 = layout.findViewById(R.id.icons_text_2);
        icons_text_2.setMovementMethod(LinkMovementMethod.getInstance());

        TextView icons_text_3 = layout.findViewById(R.id.icons_text_3);
        icons_text_3.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        builder.setTitle(R.string.app_name);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                getDialog().cancel();
            }
        });

        // Only the free edition gets this button; it calls the listener first and then dismisses
        // the dialog.
        if (!isPro) {
            builder.setPositiveButton(R.string.remove_ads, (dialogInterface, i) -> {
                mListener.onRemoveAdsClick();
                dialogInterface.dismiss();
            });
        }

        return builder.create();
    }

    interface AppAboutsDialogListener {
        void onRemoveAdsClick();
    }
}
