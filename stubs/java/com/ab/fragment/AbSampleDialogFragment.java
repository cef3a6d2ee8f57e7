/*
 * Stand-in for the plain dialog fragment of the AndBase library
 * (com.ab.fragment.AbSampleDialogFragment), which no registry serves: a dialog without a title
 * that shows the view it is given.
 */
package com.ab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AbSampleDialogFragment extends AbDialogFragment {

    private View mContentView;

    public void setContentView(View view) {
        mContentView = view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mContentView;
    }
}
