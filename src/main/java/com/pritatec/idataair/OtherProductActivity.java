/*
 * Shows the other-products page under a custom title bar. That title bar's back control, labelled
 * with the settings title, finishes the activity and so returns to the previous screen.
 */
package com.pritatec.idataair;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.idataair.view.TitleViewUtils;

/**
 * The "other products" page opened from the settings screen: a title bar back to the settings
 * and a text about the maker's other products.
 */
public class OtherProductActivity extends AbActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_other_product);

        AbTitleBar mAbTitleBar = this.getTitleBar();
        // Clearing the library title bar's own views leaves only the custom title view added
        // below.
        mAbTitleBar.removeAllViews();
        View titleView = TitleViewUtils.getinstances().initTitle(getApplication(), "〈", getText(R.string.settings),
                getText(R.string.other_products), null, R.drawable.text_color_selector_setting, new View.OnClickListener() {
                    public void onClick(View view) {
                        finish();
                    }
                }, new View.OnClickListener() {
                    public void onClick(View view) {
                    }
                });
        mAbTitleBar.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
