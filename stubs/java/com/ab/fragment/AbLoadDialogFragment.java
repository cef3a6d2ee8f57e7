/*
 * Stand-in for the loading dialog fragment of the AndBase library
 * (com.ab.fragment.AbLoadDialogFragment), which no registry serves: a spinning icon above a
 * message.
 */
package com.ab.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a dialog with no title, built in code: the set drawable turns a full circle about its
 * centre every second without end, above the set message, all padded by 16 density-scaled pixels.
 */
public class AbLoadDialogFragment extends AbDialogFragment {

    private int mIndeterminateDrawable;
    private String mMessage;

    public void setIndeterminateDrawable(int resId) {
        mIndeterminateDrawable = resId;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(getActivity());
        icon.setImageResource(mIndeterminateDrawable);
        RotateAnimation spin = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        icon.startAnimation(spin);
        layout.addView(icon);

        TextView text = new TextView(getActivity());
        text.setText(mMessage);
        text.setPadding(0, padding / 2, 0, 0);
        layout.addView(text);
        return layout;
    }
}
