/*
 * Stand-in for the dialog helper of the AndBase library (com.ab.util.AbDialogUtil), which no
 * registry serves. Each dialog is a platform DialogFragment added under the tag "dialog" to the
 * activity that inflated its view (or that is passed in); removeDialog removes the latest one.
 */
package com.ab.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.fragment.AbSampleDialogFragment;

public class AbDialogUtil {

    private static final String DIALOG_TAG = "dialog";

    /** Shows the view in a dialog without buttons. */
    public static AbAlertDialogFragment showAlertDialog(View view) {
        AbAlertDialogFragment fragment = new AbAlertDialogFragment();
        fragment.setContentView(view);
        show((Activity) view.getContext(), fragment, 0, 0, 0, 0);
        return fragment;
    }

    /** Shows a title and message with OK and Cancel; a click closes the dialog. */
    public static AbAlertDialogFragment showAlertDialog(Context context, String title, String message,
            AbAlertDialogFragment.AbDialogOnClickListener listener) {
        AbAlertDialogFragment fragment = new AbAlertDialogFragment();
        fragment.setTitle(title);
        fragment.setMessage(message);
        fragment.setOnClickListener(listener);
        show((Activity) context, fragment, 0, 0, 0, 0);
        return fragment;
    }

    public static AbSampleDialogFragment showDialog(View view) {
        return showDialog(view, 0, 0, 0, 0, null);
    }

    public static AbSampleDialogFragment showDialog(View view, int enterAnim, int exitAnim,
            int popEnterAnim, int popExitAnim) {
        return showDialog(view, enterAnim, exitAnim, popEnterAnim, popExitAnim, null);
    }

    /** The animations are animator resources, as FragmentTransaction.setCustomAnimations takes. */
    public static AbSampleDialogFragment showDialog(View view, int enterAnim, int exitAnim,
            int popEnterAnim, int popExitAnim, DialogInterface.OnCancelListener onCancelListener) {
        AbSampleDialogFragment fragment = new AbSampleDialogFragment();
        fragment.setContentView(view);
        fragment.setOnCancelListener(onCancelListener);
        show((Activity) view.getContext(), fragment, enterAnim, exitAnim, popEnterAnim, popExitAnim);
        return fragment;
    }

    public static AbLoadDialogFragment showLoadDialog(Context context, int indeterminateDrawable,
            String message) {
        AbLoadDialogFragment fragment = new AbLoadDialogFragment();
        fragment.setIndeterminateDrawable(indeterminateDrawable);
        fragment.setMessage(message);
        show((Activity) context, fragment, 0, 0, 0, 0);
        return fragment;
    }

    /** Removes the latest dialog of the activity; any other context has no dialogs. */
    public static void removeDialog(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        FragmentManager manager = ((Activity) context).getFragmentManager();
        Fragment dialog = manager.findFragmentByTag(DIALOG_TAG);
        if (dialog != null) {
            manager.beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }

    private static void show(Activity activity, AbDialogFragment fragment, int enterAnim,
            int exitAnim, int popEnterAnim, int popExitAnim) {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
        fragment.show(transaction, DIALOG_TAG);
    }
}
