/*
 * Stand-in for the title bar of the AndBase library (com.ab.view.titlebar.AbTitleBar), which no
 * registry serves. The app only clears it and adds its own title row, so it is a plain row.
 */
package com.ab.view.titlebar;

import android.content.Context;
import android.widget.LinearLayout;

public class AbTitleBar extends LinearLayout {

    public AbTitleBar(Context context) {
        super(context);
    }
}
