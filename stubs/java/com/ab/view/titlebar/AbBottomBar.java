/*
 * Stand-in for the bottom bar of the AndBase library (com.ab.view.titlebar.AbBottomBar), which no
 * registry serves. Written from this app's calls: it holds one bottom view, and a button on it can
 * open a drop-down (the sort list) that shows just above that button.
 */
package com.ab.view.titlebar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class AbBottomBar extends LinearLayout {

    private PopupWindow mPopupWindow;

    public AbBottomBar(Context context) {
        super(context);
    }

    public void setBottomView(View view) {
        removeAllViews();
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** A click on the anchor opens the content in a popup whose bottom edge meets the anchor's top. */
    public void setDropDown(final View anchor, View content) {
        dismissPopupWindow();
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        mPopupWindow = popup;
        anchor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                int fromBottom = anchor.getRootView().getHeight() - location[1];
                popup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, location[0], fromBottom);
            }
        });
    }

    public void dismissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
