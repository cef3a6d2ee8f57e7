/*
 * Stand-in for the dialog fragment base of the AndBase library (com.ab.fragment.AbDialogFragment),
 * which no registry serves. A platform DialogFragment (the dialogs are shown with property
 * animators) with a load listener that runs once the dialog is first shown, and a cancel listener.
 */
package com.ab.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class AbDialogFragment extends DialogFragment {

    public interface AbDialogOnLoadListener {
        void onLoad();
    }

    private AbDialogOnLoadListener mOnLoadListener;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private boolean mLoaded;

    public void setAbDialogOnLoadListener(AbDialogOnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mLoaded) {
            mLoaded = true;
            if (mOnLoadListener != null) {
                mOnLoadListener.onLoad();
            }
        }
    }

    /** The app also closes its dialogs from worker threads; the closing runs on the main thread. */
    @Override
    public void dismiss() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.dismiss();
        } else {
            new Handler(Looper.getMainLooper()).post(super::dismiss);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }
}
