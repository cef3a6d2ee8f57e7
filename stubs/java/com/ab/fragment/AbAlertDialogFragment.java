/*
 * Stand-in for the alert dialog fragment of the AndBase library
 * (com.ab.fragment.AbAlertDialogFragment), which no registry serves: either a title and message
 * with OK and Cancel buttons that report to a click listener, or a given view without buttons.
 */
package com.ab.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * Builds the dialog from fields set before it shows: a set content view appears alone, without
 * buttons; otherwise a title, a message, and OK and Cancel buttons that call the listener if one
 * is set.
 */
public class AbAlertDialogFragment extends AbDialogFragment {

    public interface AbDialogOnClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    private String mTitle;
    private String mMessage;
    private View mContentView;
    private AbDialogOnClickListener mOnClickListener;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setContentView(View view) {
        mContentView = view;
    }

    public void setOnClickListener(AbDialogOnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (mContentView != null) {
            return builder.setView(mContentView).create();
        }
        builder.setTitle(mTitle);
        builder.setMessage(mMessage);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnClickListener != null) {
                    mOnClickListener.onPositiveClick();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnClickListener != null) {
                    mOnClickListener.onNegativeClick();
                }
            }
        });
        return builder.create();
    }
}
