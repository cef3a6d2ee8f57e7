/*
 * Stand-in for the activity base of the AndBase library (com.ab.activity.AbActivity), which no
 * registry serves. Written from this app's calls: a FragmentActivity whose screen is a vertical
 * frame of title bar, content and bottom bar; a plain setContentView replaces the whole frame.
 */
package com.ab.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.ab.view.titlebar.AbBottomBar;
import com.ab.view.titlebar.AbTitleBar;

public class AbActivity extends FragmentActivity {

    public LayoutInflater mInflater;

    private AbTitleBar mAbTitleBar;
    private AbBottomBar mAbBottomBar;
    private FrameLayout mContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        mAbTitleBar = new AbTitleBar(this);
        mContentLayout = new FrameLayout(this);
        mAbBottomBar = new AbBottomBar(this);
        mAbBottomBar.setVisibility(View.GONE);

        LinearLayout frame = new LinearLayout(this);
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.addView(mAbTitleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.addView(mContentLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        frame.addView(mAbBottomBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(frame);
    }

    /** Puts the layout between the title bar and the bottom bar. */
    public void setAbContentView(int layoutResID) {
        mContentLayout.removeAllViews();
        mContentLayout.addView(mInflater.inflate(layoutResID, null), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public AbTitleBar getTitleBar() {
        return mAbTitleBar;
    }

    public AbBottomBar getBottomBar() {
        return mAbBottomBar;
    }
}
